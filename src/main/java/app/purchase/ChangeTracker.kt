/*
 * Tracks item additions, removals and queued per-item changes against a SaveStore, then replays
 * them in one flush. The add and remove methods write to the store at once and record the affected
 * entities in three lists, while addChange only queues a Change whose apply runs later in flush.
 * flush applies the queued changes in insertion order, invalidates the store cache when dirty, and
 * reports the three lists through onChanged.
 */
package app.purchase

import dralalio.launcher.core.AppComponent
import dralalio.launcher.savesystem.SaveStore
import dralalio.launcher.savesystem.sql.FeedItemKey

class ChangeTracker(private val store: SaveStore) {

    constructor(db: AppComponent) : this(db.saveStore)

    /**
     * Set by every add and remove call, but by addChange only when markDirty is true; flush reads
     * it to decide whether to invalidate the cache.
     */
    private var dirty = false
    private val changes = mutableListOf<Change>()

    private val added = mutableListOf<BaseEntity>()
    private val updated = mutableListOf<BaseEntity>()
    private val removed = mutableListOf<BaseEntity>()

    fun addItem(item: BaseEntity) {
        item.validate()
        store.putItem(item)
        this.added += item
        this.dirty = true
    }

    fun removeAll(list: List<FeedItemKey>) {
        // The entities are fetched before the store removes the keys, so they can still be
        // reported.
        this.removed.addAll(this.store.toItems(list));
        this.store.removeAll(list)
        this.dirty = true
    }

    fun remove(id: FeedItemKey) {
        // An id with no stored item is still removed and still sets dirty, but adds nothing to
        // removed.
        store.findItem(id)?.let {
            removed.add(it)
        }
        store.removeItemSync(id)
        dirty = true
    }

    fun addChange(change: Change, markDirty: Boolean) {
        this.changes.add(change)
        // The item goes into updated even when markDirty is false, so any queued change makes
        // flush run.
        this.updated.add(change.item)
        if (!this.dirty && markDirty) {
            this.dirty = true
        }
    }

    // Applies the queued changes and reports added, updated and removed items to the store.
    fun flush() {
        if (this.added.isEmpty() && this.updated.isEmpty() && this.removed.isEmpty()) {
            return
        }

        for (change in this.changes) {
            change.apply()
        }

        if (this.dirty) {
            this.store.invalidateCache();
        }

        this.store.onChanged(this.added, this.updated, this.removed);
    }

    abstract class Change {
        abstract fun apply()
        abstract val item: BaseEntity
    }

    class AddChange : Change {
        private val summary: AppSummary
        override val item: ItemOp

        constructor(item: ItemOp, app: AppRecord) : this(item, AppSummary(app))

        constructor(item: ItemOp, summary: AppSummary) {
            this.item = item
            this.summary = summary
            // For example, a row id of 5 with a summary id of 7 makes require throw
            // IllegalArgumentException during construction.
            if (item.getRow().id != summary.id) {
                require(false) { "id doesn't match: ${item.getRow().id} vs ${summary.id}" }
            }
        }

        override fun apply() {
            this.item.loadFrom(this.summary)
        }
    }

    class UpdateChange(override val item: CallShortcutInfo, private val record: RecordRef) : Change() {
        init {
            require(item.getRow().id == record.id) { "id doesn't match: ${item.getRow().id} vs ${record.id}" }
        }

        override fun apply() {
            this.item.loadFrom(this.record)
        }
    }

    class RemoveChange(override val item: WidgetEntry, private val icon: IconEntry) : Change() {
        init {
            // Same id check as the other changes, done in init so a mismatched pair can never be
            // queued.
            require(item.getRow().id == icon.id) { "id doesn't match: ${item.getRow().id} vs ${icon.id}" }
        }

        override fun apply() {
            this.item.bindWidget(this.icon)
        }
    }
}

/*
 * Supports the actions dialog's notification list and quick reply. NotificationAdapter holds the
 * notifications as a list that is replaced whole. NotificationSwipeCallback cancels a swiped
 * dismissible notification and hands the adapter the list without it. The reply draft and the
 * followed app live in process-wide objects, so they last as long as the process, and each
 * HomeActivity gets one cached ReplyDialogHelper.
 */
package app.purchase

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.R
import dralalio.launcher.core.AppComponent
import dralalio.launcher.notification.NotificationChange
import dralalio.launcher.util.ComponentName2
import dralalio.launcher.ui.HomeActivity
import java.util.WeakHashMap
import dralalio.launcher.notification.NotificationAdapter.ExpandedHolder

/** A row of the actions dialog: a notification ([NotificationChange]) or an action of the app. */
interface AdapterItem

/** The actions dialog's list: the app's notifications as expanded cards. */
class NotificationAdapter(private val core: AppComponent, private val actions: List<AdapterItem>) :
    RecyclerView.Adapter<ExpandedHolder>() {
    /**
     * Replaced, never edited in place; every change rebinds all rows through notifyDataSetChanged.
     */
    private var notifications: List<NotificationChange> = emptyList()

    fun reset() = setNotifications(emptyList())

    /** Adds the notification the quick reply follows, in place of its earlier row. */
    fun add(change: NotificationChange) = setNotifications(notifications.filter { it.entry != change.entry } + change)

    /**
     * add reaches here with a filtered list: [A, B, C] plus a new change for B's entry gives [A,
     * C, B'], with the newcomer last.
     */
    fun setNotifications(list: List<NotificationChange>) {
        notifications = list
        notifyDataSetChanged()
    }

    /** Without actions of its own, a dialog whose notifications are gone has nothing to show. */
    fun shouldShowEmpty() = actions.isEmpty()

    /**
     * Null for any out-of-range position, including RecyclerView.NO_POSITION (-1) for a row being
     * removed.
     */
    fun notificationAt(position: Int): NotificationChange? = notifications.getOrNull(position)

    override fun getItemCount() = notifications.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ExpandedHolder(LayoutInflater.from(parent.context).inflate(R.layout.actions_tile_notification, parent, false))

    override fun onBindViewHolder(holder: ExpandedHolder, position: Int) {
        // The reply chip opens the quick reply; the row it follows (key -1) leaves the chip out.
        val change = notifications[position]
        change.entry.bind(core, holder, change.key == -1)
    }
}

/** Swiping a dismissible notification row away cancels the notification. */
class NotificationSwipeCallback(dragDirs: Int, swipeDirs: Int, private val adapter: NotificationAdapter) :
    ItemTouchHelper.SimpleCallback(dragDirs, swipeDirs) {
    override fun getSwipeDirs(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int =
        if (adapter.notificationAt(viewHolder.adapterPosition)?.entry?.isDismissible() == true) {
            ItemTouchHelper.START or ItemTouchHelper.END
        } else 0

    /**
     * Rows cannot be dragged into a new order.
     */
    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder) = false

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        val change = adapter.notificationAt(viewHolder.adapterPosition) ?: return
        change.entry.cancelNotification(change.core, false)
        // Rebuilds the list from the adapter's rows, minus the first one equal to the swiped
        // change, and then rebinds all rows.
        adapter.setNotifications((0 until adapter.itemCount).mapNotNull { adapter.notificationAt(it) } - change)
    }
}

/** What the user chose for an app's notifications (kept in shared preferences by package). */
class NotificationSettings(private val context: Context) {
    class Feed(val packageName: String, val showOnHome: Boolean)

    /**
     * Read from a private preferences file named NotificationSettings, keyed by package name.
     */
    private val prefs get() = context.getSharedPreferences("NotificationSettings", Context.MODE_PRIVATE)

    /** Null for an item that is not an app. */
    fun load(item: ItemInfo): Feed? {
        val packageName = item.getRepository().packageName.takeIf { it.isNotEmpty() } ?: return null
        /**
         * An app with no stored choice shows on home, because the default is true.
         */
        return Feed(packageName, prefs.getBoolean(packageName, true))
    }
}

/** The notification settings of one app (Pro): its title is the app's name. */
class NotificationEditPage(app: AppComponent, private val entry: ItemInfo, val feed: NotificationSettings.Feed) :
    Screen(app, ScreenType.BLANK) {
    override fun getTitle(): CharSequence = entry.getTitle()
}

/** The quick reply's unsent text, kept while the launcher runs. */
object ReplyDrafts {
    class Draft(val target: ComponentName2, val text: String)

    /**
     * Only one draft exists; saving for another app replaces it.
     */
    private var draft: Draft? = null

    fun get(): Draft? = draft

    fun save(args: ActionsDialogModel, text: String) {
        // Empty text clears the draft instead of storing it.
        draft = if (text.isEmpty()) null else Draft(args.dialogHost.getRepository(), text)
    }

    fun clear() {
        draft = null
    }
}

/** The app whose notifications the actions dialog last followed, and since when. */
object ReplyTargets {
    class Entry(val value: ComponentName2, val timestamp: Long)

    private var last: Entry? = null

    fun lastEntry(): Entry? = last

    fun remember(value: ComponentName2) {
        // Stamped with System.currentTimeMillis, wall-clock time in milliseconds.
        last = Entry(value, System.currentTimeMillis())
    }

    fun clear() {
        last = null
    }

    /** The followed notification is gone: nothing is followed any more. */
    fun close() = clear()
}

/**
 * Keyed weakly by activity; each activity instance gets its own helper.
 */
private val replyViews = WeakHashMap<HomeActivity, ReplyDialogHelper>()

/** The home activity's reply panel views (under R.id.action_root_view), looked up once. */
fun HomeActivity.replyViews(): ReplyDialogHelper = replyViews.getOrPut(this) { ReplyDialogHelper(getApp(), this) }

package app.purchase

import dralalio.launcher.core.LauncherHost
import dralalio.launcher.savesystem.SaveStore
import dralalio.launcher.util.IndexUtils
import java.util.concurrent.atomic.AtomicReference

/**
 * Feed data that keeps a cached sorted copy of the saved items.
 */
class SortedItemsAdapter(
  feedManager: FeedManager,
  private val itemSource: SaveStore,
  host: LauncherHost
) : FeedData(
  feedManager, host, 9, 0
) {
  /**
   * Holds the last sorted result, or null when it must be rebuilt.
   */
  private var sortedCache = AtomicReference<SortedCache?>(null)

  private fun clearCache() {
    sortedCache.set(null)
  }

  override fun replaceItems(items: List<ItemInfo>) {
    // Each change made through this adapter drops the cached sort.
    clearCache()
    super.replaceItems(items)
  }

  override fun deleteItems(items: List<ItemInfo>) {
    clearCache()
    super.deleteItems(items)
  }

  override fun removeItemsSilently(items: List<ItemInfo>) {
    clearCache()
    super.removeItemsSilently(items)
  }

  override fun updateItems(items: List<ItemInfo>) {
    clearCache()
    super.updateItems(items)
  }

  /**
   * Returns the saved items sorted, reusing the cached copy while the source list is unchanged.
   */
  fun sortedItems(): List<ItemInfo> {
    val allItems = itemSource.all
    var sortedCache = sortedCache.get()
    // Compared by reference, so the cache holds only while itemSource.all returns the same list
    // object.
    if (sortedCache?.source !== allItems) sortedCache = null
    if (sortedCache != null) {
      return sortedCache.sorted
    }
    // Sorting a copy leaves the source list's order untouched.
    val copy = ArrayList(allItems)
    val comparator = ItemInfo.getSmartSortComparator(sortKey())
    IndexUtils.sort(copy, sortIndex(), comparator)
    this.sortedCache.set(
      SortedCache(
        allItems, copy
      )
    )
    return copy
  }

  private fun sortKey() = source

  /** The sorted copy is always sorted (IndexUtils.sort's switch). */
  private fun sortIndex() = true

  private class SortedCache(
    val source: List<ItemInfo>,
    val sorted: List<ItemInfo>
  )
}

private val SaveStore.all: List<ItemInfo> get() = getAll()

/*
 * Ranks saved apps and shortcuts by their use over the last 30 days and returns the ones worth
 * recommending. loadMostUsed builds an AppEntry for each saved slot and shortcut and passes each
 * usage record in the window to its entry. It then converts scores to rank levels, filters and
 * sorts the entries, and drops hidden and pinned items. AppEntry.recordUse reads windowStart and
 * adds to maxScore, so loadMostUsed resets both before the usage loop.
 */
package app.purchase

import dralalio.launcher.core.AppComponent

class MostUsedAppsLoader(private val launcher: AppComponent) {

    /**
     * This is an inner class so recordUse can read the loader's windowStart and add to its shared
     * maxScore.
     */
    inner class AppEntry(val app: ItemInfo) {
        var useCount = 0
            private set
        var score = 0f
            private set
        private var lastUsed = 0L
        var rankLevel: Int = 0
            private set

        /**
         * Score below 1 gives rank 0. Otherwise the rank is score × 128, truncated and capped at
         * 0xfffe (for example, 2.5 → 320). The rank is also set as the item's primary order, which
         * MostUsedAppsProvider compares with its high-usage threshold.
         */
        fun updateRank() {
            rankLevel = if (score < 1f) {
                0
            } else {
                val decoded = score.scale
                decoded.coerceAtMost(0xfffe)
            }
            app.setPrimaryOrder(rankLevel)
        }

        /**
         * Adds the curve value for this use's place in the window to this entry and to the loader
         * total. A use earlier than lastUsed is skipped, so after a counted use any other use
         * within 600000 ms (10 minutes) is ignored, as is a record older than one already counted.
         */
        fun recordUse(time: Long) {
            if (time >= lastUsed) {
                val curveScore = decay.lookup(monthsSinceStart(time)).toDouble().toFloat()
                score += curveScore
                maxScore += curveScore
                useCount++
                //  prevent double count in same period
                lastUsed = time + 600000L
            }
        }

    }

    class LoadResult(val apps: List<ItemInfo>, val level: Int)

    /**
     * Sum of every counted curve value across all entries; it sets the 3.5% cutoff and the
     * returned level.
     */
    private var maxScore = 0f

    private var windowStart = 0L
    private var minUsage = 0f

    /**
     * Fraction of the 2592000000 ms (30-day) window elapsed at time; for uses inside the window it
     * lies between 0 and 1.
     */
    private fun monthsSinceStart(time: Long): Double {
        return (time - windowStart).toDouble() / 2592000000L
    }

    /**
     * An entry needs the preference on, a score of at least 3.5% of maxScore, at least three
     * counted uses and a launchable item.
     */
    private fun isRecommended(entry: AppEntry): Boolean {
        return (showMostUsed
                && entry.score >= minUsage
                && entry.useCount >= 3
                && entry.app.isLaunchable())
    }

    /**
     * Read once at construction, so later changes to this preference do not reach this loader.
     */
    private val showMostUsed =
        launcher.sharedPreferences.getBoolean("dralalio.launcher.key.SHOW_MOST_USED_APPS", true)
    private val decay = PowerCurveTable()
    fun loadMostUsed() : LoadResult {
        val store = launcher.saveStore
        val base = launcher.database
        val slots = store.getSlots()
        val appEntries = Array<AppEntry?>(slots.size) { i ->
            slots[i]?.let { AppEntry(it) }
        }
        val shortcuts = store.getShortcuts().map { AppEntry(it) }
        val currentTimeMillis = System.currentTimeMillis()
        // Both shared fields must be reset here, before any recordUse call, or earlier loads would
        // leak into this one.
        windowStart = currentTimeMillis - 2592000000L
        maxScore = 0f
        // count apps usages
        for (usage in base.usageDao().getItemsBetween(windowStart, currentTimeMillis)) {
            val key = usage.source

            val id = key.id
            var entry: AppEntry? = null
            // For type 0, an id past the slot array or an empty slot gives no entry. Type 2
            // matches a shortcut by row id. Any other type is ignored.
            when (key.type) {
                // app slot
                0 -> if (id < appEntries.size) entry = appEntries[id]
                // shortcut
                2 -> entry = shortcuts.find { it.app.getRow().id == id }
            }
            entry?.recordUse(usage.start)
        }
        // update ranks
        val mostUsed = ArrayList<AppEntry>()
        minUsage = maxScore * 0.035f // 3.5% of the total score
        for (e in appEntries) {
            e?.let {
                it.updateRank()
                if (isRecommended(it)) {
                    mostUsed.add(it)
                }
            }
        }
        // update shortcut ranks
        for (e in shortcuts) {
            e.updateRank()
            if (isRecommended(e)) {
                mostUsed.add(e)
            }
        }
        // Highest rank first; the subtraction cannot overflow because ranks lie in 0..0xfffe.
        mostUsed.sortWith(Comparator<AppEntry> { first, second -> second.rankLevel - first.rankLevel })
        // remove hidden and pinned items
        val items = ArrayList<ItemInfo>(mostUsed.map { it.app })
        val hidden = launcher.feeds().hidden().items
        val pinned = launcher.feeds().pinned().items
        items.removeAll(hidden)
        items.removeAll(pinned)
        // The level uses the same ×128 scale as the rank levels.
        return LoadResult(items,maxScore.scale)
    }

    companion object {

        private const val SCALE = 128
        private val Float.scale get() = (this * SCALE).toInt() // to int
    }
}

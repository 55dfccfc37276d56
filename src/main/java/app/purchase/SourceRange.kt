/*
 * Pairs start and end values with a feed item key; all three are read-only.
 */
package app.purchase

import dralalio.launcher.savesystem.sql.FeedItemKey

class SourceRange(
    val start: Long,
    val source: FeedItemKey,
    val end: Long
) {
    override fun toString(): String =
        "AgTPwgm0Z+0(KQb+yQ=$start, JAnswzSZ=$source, Kwvryw4=$end)"
}

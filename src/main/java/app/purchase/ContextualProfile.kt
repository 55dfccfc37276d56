package app.purchase

/**
 * One row of the ContextualProfile table. feedType is the profile's id, also used as the Feed id
 * of its items.
 */
data class ContextualProfile(
    val feedType: Int,
    val uuid: String?,
    val flags: Int,
    val creationTime: Long,
    val lastTriggerTime: Long
)

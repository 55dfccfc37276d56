package dralalio.launcher.backend.model.common

/**
 * A post as the launcher's backend sends it; PostEntity stores it as a row of the Post table.
 */
class Post(
    val id: Int,
    val title: String?,
    val type: String?,
    val timestamp: Long,
    val imgUrl: String?,
    val content: String?,
    val isFlagged: Boolean
)

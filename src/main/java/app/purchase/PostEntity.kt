/*
 * Holds a post's fields as plain values, built either directly or from a Post whose isFlagged
 * boolean becomes flags 1 or 0. Equality compares every field, and hashCode folds the same fields
 * with multiplier 31, so equal entities always hash equally.
 */
package app.purchase

import dralalio.launcher.backend.model.common.Post

class PostEntity(
	val postId: Int,
	val title: String?,
	val type: String?,
	val timestamp: Long,
	val imgUrl: String?,
	val content: String?,
	val flags: Int
) {

	/**
	 * Flag conversion: a flagged post stores 1 and an unflagged one 0, so flags only ever holds
	 * these two values on this path.
	 */
	constructor(post: Post) : this(
		post.id,
		post.title,
		post.type,
		post.timestamp,
		post.imgUrl,
		post.content,
		if(post.isFlagged) 1 else 0
	)

	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (other is PostEntity) {
			return postId == other.postId &&
				title == other.title &&
				type == other.type &&
				timestamp == other.timestamp &&
				imgUrl == other.imgUrl &&
				content == other.content &&
				flags == other.flags
		}
		return false
	}

	override fun hashCode(): Int {
		var result = postId
		// Null strings contribute 0, so a null title and an empty title can still produce
		// different hashes but never throw.
		result = 31 * result + (title?.hashCode() ?: 0)
		result = 31 * result + (type?.hashCode() ?: 0)
		result = 31 * result + timestamp.hashCode()
		result = 31 * result + (imgUrl?.hashCode() ?: 0)
		result = 31 * result + (content?.hashCode() ?: 0)
		result = 31 * result + flags

		return result
	}

	override fun toString(): String {
		return "PostEntity(id=$postId, title=$title, type=$type, timestamp=$timestamp, imgUrl=$imgUrl, content=$content, flags=$flags)"
	}

}

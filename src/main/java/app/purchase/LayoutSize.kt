/*
 * Two sizing modes: match the parent or wrap the content.
 */
package app.purchase

public enum class LayoutSize {
  MATCH_PARENT,
  WRAP_CONTENT
}

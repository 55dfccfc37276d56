/*
 * Thirteen widget kinds, with ordinals following declaration order and NONE first.
 */
package app.purchase

enum class WidgetType {
    NONE,
    PADDING_TOP,
    CLOCK,
    WIDGET,
    CLOCK_SECONDARY,
    MUSIC_PLAYER,
    INFO,
    CONTEXTUAL,
    MUSIC,
    PINNED,
    MOST_USED_INFO,
    MOST_USED,
    NEW_APP,
}

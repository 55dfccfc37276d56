/*
 * Four highlight kinds a search result can take, one of them none.
 */
package dralalio.launcher.util

enum class SearchHighlightType {
    SE_HI_NONE,
    SE_HI_OPEN_HOTKEY,
    SE_HI_HIDDEN,
    SE_HI_RECENTLY_INSTALLED
}

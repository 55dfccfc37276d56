/*
 * Sections a NavigationItem's section field can name, with NONE as an explicit choice besides
 * null.
 */
package dralalio.launcher.dialog

enum class NavigationSection {
    HOME,
    SETTINGS,
    PRO,
    NONE
}

/*
 * Describes what an icon picker page provides, plus a loader that reads drawables from an
 * installed icon pack. The name-based get and put key the cache by the name's hashCode, so two
 * names with the same hash share one slot.
 */
package app.purchase

import android.content.Context
import android.graphics.drawable.Drawable
import dralalio.launcher.icon.IconEntry
import dralalio.launcher.icon.IconPack
import dralalio.launcher.icon.IconSelection

/** What an icon picker page does for the icons it lists (LauncherIcon rows). */
interface IconCache {
    fun iconPack(): IconPack
    fun getIcon(rank: Int): Drawable?
    fun cacheIcon(rank: Int, drawable: Drawable)
    fun onIconClick(entry: IconSelection)
    val loader: IconDrawableLoader

    operator fun get(name: String): Drawable? = getIcon(name.hashCode())
    fun put(name: String, drawable: Drawable) = cacheIcon(name.hashCode(), drawable)
    fun invalidate(icon: IconEntry) {}
}

interface IconListener {
    fun onIconClick(entry: IconSelection)
}

/** Loads an icon pack's drawables by name. */
class IconDrawableLoader(context: Context, private val packageName: String) {
    /**
     * Resolved once, when the loader is built; getResourcesForApplication throws
     * NameNotFoundException for a package that is not installed, so construction fails, not load.
     */
    private val resources = context.packageManager.getResourcesForApplication(packageName)

    fun load(name: String): Drawable? {
        val id = resources.getIdentifier(name, "drawable", packageName)
        // getIdentifier returns 0 for an unknown name, and this becomes null instead of an
        // exception.
        return if (id == 0) null else resources.getDrawable(id, null)
    }
}

/*
 * Finds installed icon packs and turns their drawables into app icons. IconPackInfo lists packs by
 * the theme intents they answer. IconProviderFactory opens a pack as an AppFilterIconProvider,
 * which reads the pack's appfilter map once and looks icons up by component. DotsIconProvider
 * instead redraws each app's own icon through process. Call forLoader before loadIcon to take the
 * loader's density.
 */
package dralalio.launcher.icon

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.LauncherActivityInfo
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.AdaptiveIconDrawable
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import app.purchase.AppRecord
import org.xmlpull.v1.XmlPullParser

/** Where an app's icon comes from: an icon pack, or a drawable the user picked. */
sealed class IconSource

class PackIconSource(val packageName: String) : IconSource()

/** An icon the user chose for one app; icon packs do not replace it. */
interface IconOverride

class DrawableIconSource(val drawable: Drawable) : IconSource(), IconOverride

/** An installed icon pack. */
data class IconPackInfo(val packageName: String, val label: String) {
    companion object {
        /**
         * A pack is found if any of its activities answers one of these actions; findInstalled
         * lists a pack that answers several of them only once, kept at its first match.
         */
        private val PACK_ACTIONS = arrayOf("org.adw.launcher.THEMES", "com.novalauncher.THEME", "com.gau.go.launcherex.theme")

        /** The installed icon packs, by label. */
        fun findInstalled(context: Context): List<IconPackInfo> = PACK_ACTIONS
            .flatMap { context.packageManager.queryIntentActivities(Intent(it), 0) }
            .map { IconPackInfo(it.activityInfo.packageName, it.loadLabel(context.packageManager).toString()) }
            .distinctBy { it.packageName }
            .sortedBy { it.label }
    }
}

typealias IconPack = IconPackInfo

/** One drawable of an icon pack, by its resource name. */
class IconEntry(val name: String) {
    val rawLabel: String get() = name
}

/** The icon a user picked in a pack. */
class IconSelection(val pack: IconPack, val icon: IconEntry)

/** A group of an icon pack's drawables. */
class IconPackage(val title: String, val icons: List<IconEntry>)

/** Gives app icons in a pack's style. */
interface IconProvider {
    /** The pack's own icon for [info], or null when it has none. */
    fun loadIcon(info: LauncherActivityInfo, record: AppRecord): Drawable?

    fun forLoader(loader: IconLoader): IconProvider = this

    /** Fits an app's own icon to the pack's style. */
    fun process(context: Context, drawable: Drawable): Drawable = drawable
}

object IconProviderFactory {
    /** @throws android.content.pm.PackageManager.NameNotFoundException when the pack is not installed */
    fun create(context: Context, packageName: String): IconProvider = AppFilterIconProvider(context, packageName)
}

/** An ADW/Nova style pack: its appfilter.xml maps ComponentInfo{package/class} to drawable names. */
class AppFilterIconProvider(context: Context, private val packageName: String) : IconProvider {
    /**
     * Throws when the package is not installed, which is how create reports a missing pack.
     */
    private val resources: Resources = context.packageManager.getResourcesForApplication(packageName)
    private val drawables = HashMap<String, String>()
    /**
     * Stays 0 until forLoader sets it, and Resources reads density 0 as the current
     * configuration's density.
     */
    private var density = 0

    init {
        val id = resources.getIdentifier("appfilter", "xml", packageName)
        // A pack without appfilter.xml yields an empty map, so loadIcon returns null for every
        // app.
        if (id != 0) {
            val parser = resources.getXml(id)
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.eventType == XmlPullParser.START_TAG && parser.name == "item") {
                    val component = parser.getAttributeValue(null, "component")
                    val drawable = parser.getAttributeValue(null, "drawable")
                    // Items missing either attribute are skipped, and a later item for the same
                    // component overwrites an earlier one.
                    if (component != null && drawable != null) drawables[component] = drawable
                }
            }
            parser.close()
        }
    }

    /** The drawables its appfilter names, by name: the icons a user can pick for an app. */
    val iconNames: List<String> get() = drawables.values.toSortedSet().toList()

    override fun forLoader(loader: IconLoader): IconProvider = apply { density = loader.getIconDensity() }

    override fun loadIcon(info: LauncherActivityInfo, record: AppRecord): Drawable? {
        // The key holds the full class name, e.g. ComponentInfo{com.example/com.example.Main}. A
        // named drawable that the pack does not contain gives null.
        val name = drawables["ComponentInfo{" + info.componentName.flattenToString() + "}"] ?: return null
        val id = resources.getIdentifier(name, "drawable", packageName)
        return if (id == 0) null else resources.getDrawableForDensity(id, density, null)
    }
}

/** The built-in "~dots~" style: every app is a dot in its icon's main colour. */
class DotsIconProvider(private val context: Context) : IconProvider {
    override fun loadIcon(info: LauncherActivityInfo, record: AppRecord): Drawable? = null

    override fun process(context: Context, drawable: Drawable): Drawable {
        // The average colour comes from scaling the bitmap to one pixel. When the drawable cannot
        // become a bitmap, the icon is returned unchanged.
        val colour = IconLoader.drawableToBitmap(drawable)?.let { Bitmap.createScaledBitmap(it, 1, 1, true).getPixel(0, 0) }
            ?: return drawable
        val size = 96
        val dot = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        // The circle has radius 32 on a 96 pixel bitmap, which leaves 16 transparent pixels on
        // each side. Or-ing in 0xFF000000 makes the colour fully opaque even when the average was
        // translucent.
        Canvas(dot).drawCircle(size / 2f, size / 2f, size / 3f, Paint(Paint.ANTI_ALIAS_FLAG).apply { color = colour or 0xFF000000.toInt() })
        return BitmapDrawable(context.resources, dot)
    }
}

/** How much to shrink an icon so that icons of different shapes look the same size. */
class IconScaler private constructor(private val size: Int) {
    /** Adaptive icons already fill their mask; legacy icons carry their own padding. */
    fun scaleFor(icon: Drawable): Float = if (icon is AdaptiveIconDrawable) 1f else LEGACY_SCALE

    companion object {
        /**
         * A 100 pixel legacy icon is drawn at 92 pixels, and adaptive icons keep their full size.
         */
        private const val LEGACY_SCALE = 0.92f

        fun forSize(size: Int) = IconScaler(size)
    }
}

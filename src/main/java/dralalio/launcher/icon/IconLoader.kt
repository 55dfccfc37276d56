/*
 * Turns app and shortcut icons into fixed-size square bitmaps, wrapped as IconBytes, and converts
 * between drawables, bitmaps and PNG bytes. Icons can come from an explicit override, the chosen
 * icon pack, the manifest's roundIcon or the system icon, tried in that order by loadActivityIcon.
 * Shared preferences hold the icon size type, the round-icon flag and the selected pack.
 * iconSizePx and iconDensity are derived from the size type at construction and again in
 * setIconSizeType. getIconPack loads the pack once and caches it until setIconPack resets the
 * loading flag.
 */
package dralalio.launcher.icon

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.LauncherActivityInfo
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.PaintDrawable
import android.os.UserHandle
import android.util.DisplayMetrics
import android.view.View

import app.purchase.AppRecord
import app.purchase.ErrorLog
import app.purchase.GrayscaleBitmapDrawable
import dralalio.launcher.core.UserTracker

import dralalio.launcher.R
import dralalio.launcher.core.AppComponent
import dralalio.launcher.savesystem.sql.DataBase
import dralalio.launcher.util.IconBytes
import dralalio.launcher.util.SwitchCaseException

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.concurrent.atomic.AtomicBoolean

import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

class IconLoader(private val context: Context, private val preferences: SharedPreferences,
				 private val settings: UserTracker, base: DataBase?) {

	private var iconPack: IconProvider? = null
	private var cachedComponents: List<IconPackage>? = null
	private val packageManager: PackageManager = context.packageManager
	/**
	 * Set on the first getIconPack call so the pack is loaded only once; setIconPack clears it so
	 * the next call reloads.
	 */
	private val packLoading: AtomicBoolean = AtomicBoolean(false)
	/**
	 * Read from preferences during construction; a stored type outside -1..6 makes toIconSizePx
	 * throw, so construction fails.
	 */
	private var iconSizePx: Int = toIconSizePx(getIconSizeType())
	/**
	 * Density at which drawables are requested, so they are rendered near the chosen pixel size.
	 */
	private var iconDensity: Int = nearestDensity(iconSizePx)

	private fun createIconBitmap(icon: Drawable, scale: Boolean): Bitmap {
		// Aspect ratio of the source. A zero intrinsic height counts as square, which avoids
		// dividing by zero.
		val factor = if (icon.intrinsicHeight > 0) icon.intrinsicWidth / icon.intrinsicHeight.toFloat() else 1f
		val targetSize = context.resources.getDimensionPixelSize(R.dimen.app_icon_size)
		val width = if (factor < 1f) (targetSize * factor).toInt() else targetSize
		val height = if (factor > 1f) (targetSize / factor).toInt() else targetSize
		if (icon is PaintDrawable) {
			icon.setIntrinsicWidth(width)
			icon.setIntrinsicHeight(height)
		} else if (icon is BitmapDrawable) {
			val bitmap = icon.bitmap
			// A bitmap with no density is given the screen density so it is scaled like other
			// resources.
			if (bitmap != null && bitmap.density == Bitmap.DENSITY_NONE) {
				icon.setTargetDensity(context.resources.displayMetrics)
			}
		}
		// The canvas is always the square app_icon_size dimension, whatever iconSizePx is;
		// non-square icons are letterboxed inside it.
		val bitmap = Bitmap.createBitmap(targetSize, targetSize, Bitmap.Config.ARGB_8888)
		val canvas = Canvas(bitmap)
		val iconScale = if (scale) IconScaler.forSize(targetSize).scaleFor(icon) else 1f
		val half = (targetSize / 2).toFloat()
		// Scales about the centre, so a shrunk icon stays centred.
		canvas.scale(iconScale, iconScale, half, half)
		if (factor == 1f) {
			icon.setBounds(0, 0, canvas.width, canvas.height)
		} else if (factor > 1f) {
			val newHeight = canvas.height / factor
			val offset = ((canvas.height - newHeight) / 2).toInt()
			icon.setBounds(0, offset, canvas.width, offset + newHeight.toInt())
		} else if (factor < 1f) {
			val newWidth = canvas.width * factor
			val offset = ((canvas.width - newWidth) / 2).toInt()
			icon.setBounds(offset, 0, offset + newWidth.toInt(), canvas.height)
		}
		icon.draw(canvas)
		return bitmap
	}

	// Reads the roundIcon declared in the app's manifest for the application or the given activity
	private fun loadRoundIcon(name: ComponentName): Drawable? {
		try {
			var icon: String? = null
			val attributes = HashMap<String, String>()
			val res = packageManager.getResourcesForApplication(name.packageName)
			val parser = res.assets.openXmlResourceParser("AndroidManifest.xml")
			// Only tags that carry an icon attribute are considered. The application's roundIcon
			// acts as the default, and a matching activity or alias overrides it and stops the
			// scan.
			while (parser.next() != XmlPullParser.END_DOCUMENT) {
				if (parser.eventType == XmlPullParser.START_TAG) {
					val tagName = parser.name
					for (i in 0 until parser.attributeCount) {
						attributes[parser.getAttributeName(i)] = parser.getAttributeValue(i)
					}
					if (attributes.containsKey("icon")) {
						if (tagName == "application") {
							icon = attributes["roundIcon"]
						} else if (tagName == "activity" || tagName == "activity-alias") {
							if (attributes.containsKey("name") && attributes["name"] == name.className) {
								icon = attributes["roundIcon"]
								break
							}
						}
					}
					// The map is reused across tags and must be emptied, otherwise one tag's
					// attributes would leak into the next.
					attributes.clear()
				}
			}
			parser.close()
			if (icon != null) {
				// Drops the leading reference character and parses the rest as a decimal resource
				// id; malformed values throw, are caught below and yield null.
				val identifier = Integer.parseInt(icon.substring(1))
				return res.getDrawableForDensity(identifier, iconDensity, null)
			}
		} catch (ignored: PackageManager.NameNotFoundException) {
		} catch (ignored: Resources.NotFoundException) {
		} catch (ignored: IOException) {
		} catch (ignored: XmlPullParserException) {
		} catch (ignored: NumberFormatException) {
		} catch (ignored: IndexOutOfBoundsException) {
		}

		// Every listed failure falls through to null, so the caller can fall back to the normal
		// icon.
		return null
	}

	fun loadShortcutIcon(resource: Intent.ShortcutIconResource, density: Int): Drawable? {
		try {
			val appResources = packageManager.getResourcesForApplication(resource.packageName)
			if (appResources != null) {
				// An unknown name gives id 0, which then throws on lookup; the catch-all turns
				// that into null.
				val id = appResources.getIdentifier(resource.resourceName, null, null)
				return appResources.getDrawableForDensity(id, density, null)
			}
		} catch (ignored: Exception) {
		}

		return null
	}

	private fun clearCachedComponents() {
		cachedComponents = null
	}

	fun isUseRoundIcons(): Boolean {
		return preferences.getBoolean("dralalio.launcher.key.USE_ROUND_ICONS", false)
	}

	fun getIconSizeType(): Int {
		return preferences.getInt("dralalio.launcher.key.ICON_SIZE_TYPE", getDefaultIconSizeType())
	}

	fun getIconPack(): IconProvider? {
		// Synchronized so concurrent callers see a single load; a pack that fails to load stays
		// null until setIconPack.
		synchronized(this) {
			if (!packLoading.getAndSet(true)) {
				iconPack = loadIconPack(getIconPackPackage())
			}
			return iconPack
		}
	}

	fun toIconSizePx(iconSizeType: Int): Int {
		val id = when (iconSizeType) {
			-1 -> R.dimen.app_icon_size_a
			0 -> R.dimen.app_icon_size_b
			1 -> R.dimen.app_icon_size_c
			2 -> R.dimen.app_icon_size_d
			3 -> R.dimen.app_icon_size_e
			4 -> R.dimen.app_icon_size_f
			5 -> R.dimen.app_icon_size_g
			6 -> R.dimen.app_icon_size_h
			else -> throw SwitchCaseException(iconSizeType)
		}
		return context.resources.getDimensionPixelSize(id)
	}

	/**
	 * Badges are added only for profiles other than the current user; if badging yields no bitmap,
	 * the unbadged one is kept.
	 */
	fun createBadgedIconBytes(icon: Drawable, handle: UserHandle?, scale: Boolean = true): IconBytes? {
		var bitmap = createIconBitmap(icon, scale)
		if (!settings.isCurrentUser(handle)) {
			val badged = packageManager.getUserBadgedIcon(BitmapDrawable(context.resources, bitmap), handle)
			val badgedBitmap = drawableToBitmap(badged)
			if (badgedBitmap != null) {
				bitmap = badgedBitmap
			}
		}
		return IconBytes(bitmap)
	}

	fun getDefaultIconSizeType(): Int {
		return context.resources.getInteger(R.integer.default_icon_size_type)
	}

	fun getIconPackPackage(): String? {
		return preferences.getString("dralalio.launcher.key.ICON_PACK_PACKAGE", null)
	}

	fun getIconSizePx(): Int {
		return iconSizePx
	}

	fun getIconDensity(): Int {
		return iconDensity
	}

	fun setIconSizeType(size: Int) {
		iconSizePx = toIconSizePx(size)
		iconDensity = nearestDensity(iconSizePx)
	}

	fun loadActivityIcon(info: LauncherActivityInfo, record: AppRecord, pack: IconProvider?,
						 source: IconSource?, isRound: Boolean): IconBytes? {
		// When another pack or the dots provider supplies the final icon, a recursive call with no
		// pack and no source renders the plain icon and stores its bytes on the record. The
		// recursion ends because the inner call has neither a pack nor a source.
		if (source is PackIconSource || source == null && pack is DotsIconProvider) {
			val badged = loadActivityIcon(info, record, null, null, isRound)
			if (badged != null) {
				record.setIconBytes(badged.data)
			}
		}
		var drawable = if (source is PackIconSource) {
			val iconPack = loadIconPack(source.packageName)
			iconPack?.loadIcon(info, record)
		} else {
			if (source is DrawableIconSource) source.drawable else null
		}
		// Also reached when a PackIconSource names a pack that fails to load or lacks the icon.
		if (drawable == null) {
			var shouldProcess = false
			// An IconOverride source skips the current pack entirely.
			if (pack != null && source !is IconOverride) {
				drawable = pack.loadIcon(info, record)
				if (drawable == null) {
					shouldProcess = true
				}
			}
			if (drawable == null && isRound) {
				drawable = loadRoundIcon(info.componentName)
			}
			if (drawable == null) {
				try {
					drawable = info.getIcon(getIconDensity())
				} catch (e: Resources.NotFoundException) {
					ErrorLog.log(e)
				}

			}
			// The pack's process step is applied only to fallback icons the pack could not supply
			// itself.
			if (shouldProcess && drawable != null && pack != null) {
				drawable = pack.forLoader(this).process(context, drawable)
			}
			if (drawable == null) {
				return null
			}
		}
		return createBadgedIconBytes(drawable, info.user)
	}

	fun getComponentsFor(pack: IconPackInfo): List<IconPackage>? {
		// The cached component list is valid only for the currently selected pack; any other pack
		// gets null.
		return if (getIconPackPackage() == pack.packageName) {
			cachedComponents
		} else null
	}

	fun setComponentsFor(pack: IconPackInfo, components: List<IconPackage>) {
		if (getIconPackPackage() == pack.packageName) {
			cachedComponents = components
		}
	}

	fun setIconPack(component: AppComponent, pack: IconPackInfo?) {
		// The flag is reset before saving, so the next getIconPack reloads from the new
		// preference. A null pack stores null, which removes the key.
		packLoading.set(false)
		preferences.edit()
			.putString("dralalio.launcher.key.ICON_PACK_PACKAGE", pack?.packageName)
			.putString("dralalio.launcher.key.ICON_PACK_LABEL", pack?.label)
			.apply()
		clearCachedComponents()
		// The cache is cleared first, then an icon refresh is constructed for the component.
		IconsRefresher(component, IconsRefresher.RefreshType.APP_ICONS_WITHOUT_LAUNCHER_ICON)
	}

	fun setViewSize(view: View, size: Int = getIconSizePx()) {
		val params = view.layoutParams
		params.height = size
		params.width = size
		view.layoutParams = params
	}

	fun scaleViewToIconSize(view: View) {
		// 0.9167 is about 11/12, so a 96px icon size gives an 88px view.
		setViewSize(view, (getIconSizePx() * 0.9167).toInt())
	}

	fun loadIconPack(pkg: String?): IconProvider? {
		var factory: IconProvider? = null
		if (pkg != null) {
			factory = when (pkg) {
				"~dots~" -> DotsIconProvider(context)
				else -> try {
					// Any failure while creating the pack yields null, meaning no pack.
					IconProviderFactory.create(context, pkg)
				} catch (e: Exception) {
					null
				}

			}
		}
		return factory
	}

	companion object {

		fun drawableToBitmap(icon: Drawable?): Bitmap? {
			if (icon == null) {
				return null
			}
			// Bitmap-backed drawables return their own bitmap rather than a copy.
			if (icon is GrayscaleBitmapDrawable) {
				return icon.bitmap
			}
			if (icon is BitmapDrawable) {
				val bitmap = icon.bitmap
				if (bitmap != null) {
					return bitmap
				}
			}
			var bitmap: Bitmap?
			if (icon.intrinsicWidth > 0 && icon.intrinsicHeight > 0) {
				bitmap = Bitmap.createBitmap(icon.intrinsicWidth, icon.intrinsicHeight, Bitmap.Config.ARGB_8888)
			} else {
				// A drawable with no intrinsic size is drawn into a 1x1 bitmap.
				bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
			}
			if (bitmap != null) {
				val canvas = Canvas(bitmap)
				icon.setBounds(0, 0, canvas.width, canvas.height)
				icon.draw(canvas)
				return bitmap
			}
			return null
		}

		fun bitmapToPng(bitmap: Bitmap): ByteArray? {
			try {
				// The initial capacity is the raw ARGB size; PNG is lossless, so the quality value
				// has no effect.
				val stream = ByteArrayOutputStream(bitmap.width * bitmap.height * 4)
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
				stream.flush()
				stream.close()
				return stream.toByteArray()
			} catch (e: IOException) {
				ErrorLog.logError(e, "Could not write bitmap")
				return null
			}

		}

		// Smallest density at which a 48dp icon is at least the given size in pixels
		fun nearestDensity(size: Int): Int {
			val densities = intArrayOf(DisplayMetrics.DENSITY_LOW, DisplayMetrics.DENSITY_MEDIUM, DisplayMetrics.DENSITY_TV, DisplayMetrics.DENSITY_HIGH, DisplayMetrics.DENSITY_XHIGH, DisplayMetrics.DENSITY_XXHIGH, DisplayMetrics.DENSITY_XXXHIGH)
			val baseSize = 48f
			var result = DisplayMetrics.DENSITY_XXXHIGH
			// Walks from the highest density down and overwrites the result whenever one is large
			// enough, so the smallest qualifying density wins. For size 96 that is DENSITY_XHIGH
			// (48*320/160 = 96); for sizes above 192 nothing qualifies and XXXHIGH is kept.
			for (i in densities.indices.reversed()) {
				val iconSize = baseSize * densities[i] / DisplayMetrics.DENSITY_DEFAULT
				if (iconSize >= size) {
					result = densities[i]
				}
			}
			return result
		}

		fun decodeIcon(data: ByteArray?) = decodeBitmap(data)

		fun decodeBitmap(data: ByteArray?): GrayscaleBitmapDrawable? {
			if (data == null) {
				return null
			}
			var bitmap: Bitmap? = null
			try {
				// Undecodable data leaves the bitmap null, so null is returned instead of a
				// drawable.
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.size, null)
			} catch (ignored: Exception) {
			}

			return if (bitmap != null) GrayscaleBitmapDrawable(bitmap) else null
		}
	}

}

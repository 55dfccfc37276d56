/*
 * Drives the launcher's custom-icon flow end to end. It installs a mail app and a fake ADW icon
 * pack whose resources come from PackResources, picks that pack in SettingsActivity, then starts
 * HomeActivity. The test long-presses the mail row, opens the icon picker and narrows the pack's
 * icons by typing. It then picks one and checks the stored row, the drawn tile, a freshly built
 * AppComponent over the same database, and finally the restore button. Every pack drawable is a
 * Swatch of one solid colour, so an icon is identified by the pixel in the middle of the tile.
 */
package app.purchase

import dralalio.launcher.touchScrollbar
import android.content.IntentFilter
import android.content.res.Resources
import android.content.res.XmlResourceParser
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Looper
import android.util.Xml
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import dralalio.launcher.R
import dralalio.launcher.core.AppComponent
import dralalio.launcher.core.AppListEvent
import dralalio.launcher.core.LauncherApplication
import dralalio.launcher.installLauncherApp
import dralalio.launcher.pressKeys
import dralalio.launcher.tap
import dralalio.launcher.savesystem.AppQuery
import dralalio.launcher.settings.click
import dralalio.launcher.settings.SettingsActivity
import dralalio.launcher.ui.HomeActivity
import java.io.StringReader
import java.lang.reflect.Proxy
import java.util.concurrent.Executors
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowPackageManager
import org.xmlpull.v1.XmlPullParser

/** The custom icon job from HomeActivity, with an ADW icon pack installed and chosen in the settings. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp")
class CustomIconSearchTest {
    /**
     * The Robolectric application. `app` below looks the component up again on every access
     * instead of holding one instance.
     */
    private val context = RuntimeEnvironment.getApplication()
    private val app get() = LauncherApplication[context]
    private lateinit var activity: HomeActivity

    /**
     * Fifteen rounds of draining the main looper with a 50 ms sleep between them, about 750 ms per
     * call. Work posted back from other threads after one round is then run by a later round.
     */
    private fun idle() = repeat(15) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) }
    /**
     * Runs the block on a fresh single-thread executor, blocks until it finishes, then shuts that
     * executor down. Database reads go through here so they run off the main thread.
     */
    private fun <T> onIo(block: () -> T): T = Executors.newSingleThreadExecutor().let { e -> e.submit<T>(block).get().also { e.shutdown() } }
    /**
     * The holder must already be bound at that adapter position; otherwise the `!!` throws.
     */
    private fun row(i: Int) = activity.recyclerView.findViewHolderForAdapterPosition(i)!!
    /**
     * If no AppItem belongs to org.example.mail, indexOfFirst gives -1, row(-1) finds no holder
     * and the `!!` throws.
     */
    private fun mailRow() = row(app.backHandler.getAdapter().itemList.indexOfFirst { it is AppItem && it.info.getRepository().packageName == "org.example.mail" })
    /**
     * Only LauncherIcon rows count, kept in the order the adapter shows them. The search field and
     * any other rows are dropped.
     */
    private fun listedIcons() = app.backHandler.getAdapter().itemList.filterIsInstance<LauncherIcon>().map { it.icon.name }
    /**
     * On the icon picker, row 0 is the search field; the cast fails if anything else sits there.
     */
    private fun field() = row(0).itemView as EditText
    /** One key at a time, as a person types: the list settles after each. */
    private fun type(vararg keys: Int) = keys.forEach { activity.pressKeys(it); idle() }
    /**
     * For a Swatch-drawn icon, the middle pixel is the swatch colour, for example Color.RED for
     * the pack's "camera" entry.
     */
    private fun centre(icon: Drawable) = (icon as BitmapDrawable).bitmap.let { it.getPixel(it.width / 2, it.height / 2) }

    /** The colour in the middle of the mail app's tile in the all-apps list. */
    private fun tileColour(): Int {
        activity.touchScrollbar()
        idle()
        // The tile is read fresh after a scrollbar touch and a looper drain, so it reflects the
        // latest stored icon. The cast fails if the mail row is bound to a different holder type.
        return centre((mailRow() as IconViewHolder).iconImageView.drawable)
    }

    @Test
    fun anAppsIconIsPickedFromThePackBySearchSavedShownAndRestored() {
        installLauncherApp(context, "org.example.mail", "Mail")
        // The value installLauncherApp returns is the activity that the intent filter below is
        // attached to.
        val pack = installLauncherApp(context, "org.example.pack", "Crisp Pack")
        // Registering the org.adw.launcher.THEMES action on the pack's activity is what lets it
        // appear as "Crisp Pack" under Settings › Looks › Icon pack.
        shadowOf(context.packageManager).addIntentFilterForActivity(pack, IntentFilter("org.adw.launcher.THEMES"))
        // Resources registered under the pack's package name are the ones the launcher gets for
        // that package. Only the mail component is installed. The other three appfilter entries
        // still supply icons to the picker list.
        ShadowPackageManager.resources["org.example.pack"] = PackResources(context.resources,
            mapOf("org.example.mail/org.example.mail.MainActivity" to "calculator", "org.example.cam/.Main" to "camera", "org.example.web/.Main" to "webcam",
                "org.example.bank/.Main" to "piggybank"),
            mapOf("calculator" to Color.GREEN, "camera" to Color.RED, "webcam" to Color.BLUE, "piggybank" to Color.MAGENTA))
        // The pack is chosen in Settings › Looks › Icon pack; settings then closes.
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().also { idle() }
        settings.get().run { click("Looks"); click("Icon pack"); click("Crisp Pack"); click("OK") }
        // Settings is torn down before HomeActivity is built, so the chosen pack is already in
        // effect when home starts.
        settings.pause().stop().destroy()
        activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        idle()

        activity.touchScrollbar()
        idle()
        // A long press opens the mail app's details. The view carrying the details_change_icon
        // text then opens the picker.
        mailRow().itemView.performLongClick()
        idle()
        click(activity.window.decorView, activity.getString(R.string.details_change_icon))
        idle()
        // The picker lists the icons alphabetically, even though the colour map puts webcam before
        // piggybank.
        val all = listOf("calculator", "camera", "piggybank", "webcam")
        assertEquals(all, listedIcons())
        // Typed on a hardware keyboard into the tapped field: each letter follows the last, across the move to the search page.
        tap(field())
        // Only piggybank contains "pig", so after three keys the list shrinks to that one icon.
        type(KeyEvent.KEYCODE_P, KeyEvent.KEYCODE_I, KeyEvent.KEYCODE_G)
        assertEquals("pig", field().text.toString())
        assertEquals(listOf("piggybank"), listedIcons())
        // Three deletes empty the field, and an empty query lists every icon again.
        type(KeyEvent.KEYCODE_DEL, KeyEvent.KEYCODE_DEL, KeyEvent.KEYCODE_DEL)
        assertEquals("", field().text.toString())
        assertEquals(all, listedIcons())
        // "cam" appears inside both camera and webcam, so the match is not limited to prefixes.
        type(KeyEvent.KEYCODE_C, KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_M)
        assertEquals(listOf("camera", "webcam"), listedIcons())
        // Row 0 is the search field, so row 1 is the first icon, camera.
        row(1).itemView.performClick()
        idle()
        assertEquals(ScreenType.HOME, app.backHandler.getScreenState())
        // Picking stores a single custom-icon row naming the chosen drawable, "camera".
        assertEquals(listOf("camera"), onIo { app.database.customIconDao().loadItems().map { it.iconResourceName } })
        // Red is the colour given to "camera", so the tile now draws the picked icon.
        assertEquals(Color.RED, tileColour())

        // A new component over the same database (a restart) still shows the picked icon.
        val restarted = AppComponent(AppComponent.Dependencies(context, app.sharedPreferences, AppQuery(app.database), AppListEvent(app.database)))
        // The new component reads the same database; the looper drain gives it time to load before
        // its store is queried.
        idle()
        // getOverlay on the rebuilt component's entry for mail still draws camera's red.
        assertEquals(Color.RED, onIo { centre(restarted.saveStore.getAll().single { it.getRepository().packageName == "org.example.mail" }.getOverlay()) })

        // Restore (the details' restore button) drops the row and brings back the pack's own icon for the app.
        mailRow().itemView.performLongClick()
        idle()
        // restoreButtons walks the tree depth first, parents before children; the last
        // restore_button found is the one clicked.
        restoreButtons(activity.window.decorView).last().performClick()
        idle()
        // Restoring deletes the custom-icon row entirely instead of replacing it.
        assertEquals(emptyList<String>(), onIo { app.database.customIconDao().loadItems().map { it.iconResourceName } })
        // Green is "calculator", the drawable the appfilter maps to
        // org.example.mail/org.example.mail.MainActivity, so the pack's own icon is back.
        assertEquals(Color.GREEN, tileColour())
    }

    /**
     * Collects every view with id restore_button: the view itself first, then each child's matches
     * in child order.
     */
    private fun restoreButtons(view: View): List<View> = (if (view.id == R.id.restore_button) listOf(view) else emptyList()) +
        ((view as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).flatMap { restoreButtons(g.getChildAt(it)) } } ?: emptyList())
}

/** Plays an ADW icon pack's resources: its appfilter maps components to drawables, each a plain colour. */
private class PackResources(base: Resources, private val appfilter: Map<String, String>, private val colours: Map<String, Int>) :
    Resources(base.assets, base.displayMetrics, base.configuration) {
    /**
     * Fixes each colour key's position in map insertion order. A drawable's id is its position
     * plus 2.
     */
    private val names = colours.keys.toList()

    /**
     * "appfilter" gets id 1. Known drawables get calculator 2, camera 3, webcam 4, piggybank 5.
     * Any other name gets 0, which Resources uses for "not found".
     */
    override fun getIdentifier(name: String, defType: String?, defPackage: String?) =
        if (name == "appfilter") 1 else names.indexOf(name).let { if (it < 0) 0 else it + 2 }

    /**
     * The id is ignored: every call returns a new parser over the appfilter document built from
     * the map.
     */
    override fun getXml(id: Int): XmlResourceParser {
        val parser = Xml.newPullParser()
        // Each entry becomes one item, e.g. component="ComponentInfo{org.example.cam/.Main}"
        // drawable="camera", all wrapped in a resources element.
        parser.setInput(StringReader("<resources>" + appfilter.entries.joinToString("") { "<item component=\"ComponentInfo{${it.key}}\" drawable=\"${it.value}\"/>" } + "</resources>"))
        // XmlResourceParser is an interface, so a dynamic proxy stands in for it. close does
        // nothing and returns null. Every other call goes to the XmlPullParser method with the
        // same name and parameter types.
        return Proxy.newProxyInstance(javaClass.classLoader, arrayOf(XmlResourceParser::class.java)) { _, method, args ->
            if (method.name == "close") null else XmlPullParser::class.java.getMethod(method.name, *method.parameterTypes).invoke(parser, *args.orEmpty())
        } as XmlResourceParser
    }

    /**
     * Reverses the id scheme. For example, id 3 gives names[1] = "camera" and so
     * Swatch(Color.RED). Ids below 2 index outside the list and throw.
     */
    override fun getDrawable(id: Int, theme: Theme?): Drawable = Swatch(colours.getValue(names[id - 2]))

    /**
     * The density-specific lookup returns the same swatch as getDrawable.
     */
    override fun getDrawableForDensity(id: Int, density: Int, theme: Theme?): Drawable = getDrawable(id, theme)
}

/** One colour, painted through drawBitmap, whose pixels Robolectric's legacy canvas copies too. */
private class Swatch(private val colour: Int) : ColorDrawable(colour) {
    override fun draw(canvas: Canvas) {
        // Fills a bitmap the size of the bounds with the colour and draws it at 0,0. With empty
        // bounds, nothing is drawn.
        if (!bounds.isEmpty) canvas.drawBitmap(Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888).apply { eraseColor(colour) }, 0f, 0f, null)
    }
}

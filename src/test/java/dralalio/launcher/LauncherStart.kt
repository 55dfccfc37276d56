/*
 * Starts the home screen headlessly with native graphics and waits for background loading to post
 * back. It then reads the finished view tree twice: once as text and once as a drawn bitmap.
 * installApps seeds the shadow package manager before the activity is built, so the apps are
 * present when home first queries them. The text dump and the picture come from the same decor
 * view, so anything the waiting loop has not let through is missing from both.
 */
package dralalio.launcher

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import dralalio.launcher.ui.HomeActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileOutputStream

/**
 * The program's start, not a test (its name does not match surefire's patterns): the host creates
 * LauncherApplication from the manifest, a few launchable apps are installed, HomeActivity starts;
 * the texts on screen are printed and the window is written to target/start.png.
 * Run: mvn -q test -Dtest=LauncherStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(sdk = [35], qualifiers = "w360dp-h640dp")
class LauncherStart {
    private val apps = listOf(
        "org.example.mail" to "Mail",
        "org.example.camera" to "Camera",
        "org.example.notes" to "Notes",
    )

    @Test
    fun start() {
        val context: Context = RuntimeEnvironment.getApplication()
        installApps(context)

        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // Work on Dispatchers.IO runs on real threads and posts back to the main looper.
        repeat(20) {
            // Twenty rounds with 100 ms sleeps give background work about two seconds of real
            // time.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(100)
        }
        // A last idle runs whatever was posted during the final sleep.
        shadowOf(Looper.getMainLooper()).idle()

        val decor = activity.window.decorView
        val texts = ArrayList<String>()
        collectTexts(decor, texts)
        println("Texts on screen (${texts.size}):")
        texts.forEach { println("  $it") }

        // The window is transparent over the wallpaper, so a dark colour stands in for it.
        val bitmap = Bitmap.createBitmap(decor.width.coerceAtLeast(1), decor.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        // coerceAtLeast(1) above keeps createBitmap from receiving a zero width or height if the
        // decor was never laid out.
        val canvas = Canvas(bitmap)
        canvas.drawColor(0xFF1B1B1F.toInt())
        decor.draw(canvas)
        val out = File("target/start.png")
        // Creates the target directory if needed, so that FileOutputStream can open the file.
        out.parentFile?.mkdirs()
        FileOutputStream(out).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Wrote ${out.absolutePath} (${bitmap.width}x${bitmap.height})")
    }

    private fun installApps(context: Context) {
        for ((packageName, label) in apps) installLauncherApp(context, packageName, label)
    }

    private fun collectTexts(view: View, out: MutableList<String>) {
        // A view that is invisible or gone is skipped together with its whole subtree, and blank
        // texts are dropped.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) out.add(view.text.toString())
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) collectTexts(view.getChildAt(i), out)
        }
    }
}

package dralalio.launcher

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.IncrementalStatesInfo
import android.content.pm.LauncherActivityInfo
import android.content.pm.LauncherActivityInfoInternal
import android.content.pm.LauncherApps
import android.content.pm.PackageInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.Process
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
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(100)
        }
        shadowOf(Looper.getMainLooper()).idle()

        val decor = activity.window.decorView
        val texts = ArrayList<String>()
        collectTexts(decor, texts)
        println("Texts on screen (${texts.size}):")
        texts.forEach { println("  $it") }

        // The window is transparent over the wallpaper, so a dark colour stands in for it.
        val bitmap = Bitmap.createBitmap(decor.width.coerceAtLeast(1), decor.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(0xFF1B1B1F.toInt())
        decor.draw(canvas)
        val out = File("target/start.png")
        out.parentFile?.mkdirs()
        FileOutputStream(out).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Wrote ${out.absolutePath} (${bitmap.width}x${bitmap.height})")
    }

    private fun installApps(context: Context) {
        val packageManager = shadowOf(context.packageManager)
        val launcherApps = shadowOf(context.getSystemService(LauncherApps::class.java))
        for ((packageName, label) in apps) {
            val component = ComponentName(packageName, "$packageName.MainActivity")
            val appInfo = ApplicationInfo().apply {
                this.packageName = packageName
                nonLocalizedLabel = label
                enabled = true
                flags = ApplicationInfo.FLAG_INSTALLED
            }
            val activityInfo = ActivityInfo().apply {
                this.packageName = packageName
                name = component.className
                nonLocalizedLabel = label
                applicationInfo = appInfo
                enabled = true
                exported = true
            }
            packageManager.installPackage(PackageInfo().apply {
                this.packageName = packageName
                applicationInfo = appInfo
                activities = arrayOf(activityInfo)
            })
            packageManager.addIntentFilterForActivity(
                component,
                IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) },
            )
            launcherApps.addActivity(Process.myUserHandle(), launcherActivityInfo(context, activityInfo))
        }
    }

    /** LauncherActivityInfo has no public constructor; the platform builds it from its internal form. */
    private fun launcherActivityInfo(context: Context, info: ActivityInfo): LauncherActivityInfo {
        val internal = LauncherActivityInfoInternal(info, IncrementalStatesInfo(false, 1f, 0L), Process.myUserHandle())
        val constructor = LauncherActivityInfo::class.java.getDeclaredConstructor(
            Context::class.java,
            LauncherActivityInfoInternal::class.java,
        )
        constructor.isAccessible = true
        return constructor.newInstance(context, internal)
    }

    private fun collectTexts(view: View, out: MutableList<String>) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) out.add(view.text.toString())
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) collectTexts(view.getChildAt(i), out)
        }
    }
}

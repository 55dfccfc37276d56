/*
 * Helpers that stand in for the device during tests. They register launchable apps with
 * Robolectric's shadow package manager and LauncherApps, and feed touch and key events into
 * HomeActivity. They also pump the main looper while Dispatchers.IO work finishes, build media
 * session tokens over a proxy binder, and clear AppCompat's static activity list between tests.
 * installLauncherApp relies on launcherActivityInfo for the one object it cannot construct
 * directly, and several helpers reach framework internals through reflection.
 */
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
import android.os.Process
import android.media.session.MediaSession
import android.os.Binder
import android.os.Looper
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AppCompatDelegate
import dralalio.launcher.ui.HomeActivity
import java.lang.reflect.Proxy
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf

/** Plays the device's part: installs a launchable app (MAIN/LAUNCHER) that the package manager and LauncherApps report. */
fun installLauncherApp(context: Context, packageName: String, label: String): ComponentName {
    val packageManager = shadowOf(context.packageManager)
    val launcherApps = shadowOf(context.getSystemService(LauncherApps::class.java))
    val component = ComponentName(packageName, "$packageName.MainActivity")
    val appInfo = ApplicationInfo().apply {
        this.packageName = packageName
        nonLocalizedLabel = label
        enabled = true
        // FLAG_INSTALLED marks the application as currently installed for the user.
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
    })
    // The activity and its MAIN/LAUNCHER filter are registered separately: intent queries for
    // launchable apps match the filter and resolve to the activity entry.
    packageManager.addOrUpdateActivity(activityInfo)
    packageManager.addIntentFilterForActivity(
        component,
        IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) },
    )
    // LauncherApps keeps its own list, so the same activity is also added there, under the current
    // user's profile.
    launcherApps.addActivity(Process.myUserHandle(), launcherActivityInfo(context, activityInfo))
    return component
}

/** LauncherActivityInfo has no public constructor; the platform builds it from its internal form. */
fun launcherActivityInfo(context: Context, info: ActivityInfo): LauncherActivityInfo {
    // The state passed marks the app as not loading, with progress 1f.
    val internal = LauncherActivityInfoInternal(info, IncrementalStatesInfo(false, 1f, 0L), Process.myUserHandle())
    val constructor = LauncherActivityInfo::class.java.getDeclaredConstructor(
        Context::class.java,
        LauncherActivityInfoInternal::class.java,
    )
    // The constructor is not public, so access checks are turned off before it is called.
    constructor.isAccessible = true
    return constructor.newInstance(context, internal)
}

/** A finger put down at the top of the home screen's scrollbar track, then lifted: home opens the all-apps list. */
fun HomeActivity.touchScrollbar() = tap(findViewById(R.id.scrollbar_track))

/** A tap on the search field (it opens the search screen), then [text] typed into it. */
fun HomeActivity.typeInSearchField(text: String) = findViewById<EditText>(R.id.search_field).also { tap(it) }.setText(text)

/** Keys pressed and let go on a hardware keyboard, one after another; the window hands them to the focused view. */
fun HomeActivity.pressKeys(vararg keys: Int) {
    // Each key gets a down event and then an up event before the next key starts, so keys arrive
    // in the order given.
    for (key in keys) for (action in intArrayOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) dispatchKeyEvent(KeyEvent(action, key))
}

/** A finger put down near the top left corner of [view], then lifted. */
fun tap(view: View) {
    // Both events use time 0 and position (1, 1) in the view's own coordinates, which places the
    // tap near the top left corner.
    for (action in intArrayOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1f, 1f, 0))
}

/** Work on Dispatchers.IO runs on real threads: the main looper is idled, with pauses, until [done] (at least 4 rounds, at most 30). */
fun idle(done: () -> Boolean = { false }) {
    for (i in 0 until 30) {
        shadowOf(Looper.getMainLooper()).idle()
        // done is first consulted after the fourth idle, so at least four rounds run even if it is
        // already true. With the default, which never returns true, all 30 rounds run, with about
        // three seconds of sleeps.
        if (i >= 3 && done()) return
        Thread.sleep(100)
    }
}

/** A media session of the device's: its controller binder answers nothing and hands each other call's name to [onCall]. */
fun mediaSessionToken(onCall: (String) -> Unit = {}): MediaSession.Token {
    val iface = Class.forName("android.media.session.ISessionController")
    // Every interface call reaches this handler. The Object methods get fixed answers so the proxy
    // can be hashed and compared, and asBinder returns a new Binder. Any other method returns null
    // after its name is reported.
    val binder = Proxy.newProxyInstance(iface.classLoader, arrayOf(iface)) { proxy, method, args ->
        when (method.name) {
            "asBinder" -> Binder()
            "hashCode" -> 1
            "equals" -> proxy === args?.get(0)
            "toString" -> "session"
            else -> null.also { onCall(method.name) }
        }
    }
    // The token is built through its non-public constructor from this process's uid and the proxy
    // controller.
    return MediaSession.Token::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType, iface).newInstance(android.os.Process.myUid(), binder)
}

/**
 * AppCompat keeps every activity of the JVM for night mode changes: earlier tests' activities are forgotten
 * before a test, so that none is recreated, and after it, with night mode back to following the system.
 */
class NightModeReset : ExternalResource() {
    private fun forgetEarlierActivities() =
        (AppCompatDelegate::class.java.getDeclaredField("sActivityDelegates").apply { isAccessible = true }.get(null) as MutableCollection<*>).clear()

    override fun before() = forgetEarlierActivities()

    override fun after() {
        forgetEarlierActivities()
        // Tests share the JVM's statics, so the default night mode is restored to keep one test's
        // setting out of the next.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
    }
}

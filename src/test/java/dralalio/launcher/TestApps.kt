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
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import dralalio.launcher.ui.HomeActivity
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
    packageManager.addOrUpdateActivity(activityInfo)
    packageManager.addIntentFilterForActivity(
        component,
        IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) },
    )
    launcherApps.addActivity(Process.myUserHandle(), launcherActivityInfo(context, activityInfo))
    return component
}

/** LauncherActivityInfo has no public constructor; the platform builds it from its internal form. */
fun launcherActivityInfo(context: Context, info: ActivityInfo): LauncherActivityInfo {
    val internal = LauncherActivityInfoInternal(info, IncrementalStatesInfo(false, 1f, 0L), Process.myUserHandle())
    val constructor = LauncherActivityInfo::class.java.getDeclaredConstructor(
        Context::class.java,
        LauncherActivityInfoInternal::class.java,
    )
    constructor.isAccessible = true
    return constructor.newInstance(context, internal)
}

/** A finger put down at the top of the home screen's scrollbar track, then lifted: home opens the all-apps list. */
fun HomeActivity.touchScrollbar() = tap(findViewById(R.id.scrollbar_track))

/** A tap on the search field (it opens the search screen), then [text] typed into it. */
fun HomeActivity.typeInSearchField(text: String) = findViewById<EditText>(R.id.search_field).also { tap(it) }.setText(text)

/** Keys pressed and let go on a hardware keyboard, one after another; the window hands them to the focused view. */
fun HomeActivity.pressKeys(vararg keys: Int) {
    for (key in keys) for (action in intArrayOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) dispatchKeyEvent(KeyEvent(action, key))
}

/** A finger put down near the top left corner of [view], then lifted. */
fun tap(view: View) {
    for (action in intArrayOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1f, 1f, 0))
}

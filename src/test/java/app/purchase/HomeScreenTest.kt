/*
 * Starts HomeActivity under Robolectric after installing the named apps, and waits until the save
 * store holds them. It then checks three behaviours. Favourite rows in the home list follow the
 * order stored by stateTracker. An unknown view type has no holder. Activity and permission
 * results reach EventBus activity listeners. component is looked up fresh on every access, so each
 * step reads the live component.
 */
package app.purchase

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.core.AppComponent
import dralalio.launcher.core.LauncherApplication
import dralalio.launcher.installLauncherApp
import dralalio.launcher.ui.HomeActivity
import dralalio.launcher.util.SwitchCaseException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Rules under the home screen: favourite rows, the home list's holders, results handed to the event bus. */
@RunWith(RobolectricTestRunner::class)
class HomeScreenTest {
    private val app = RuntimeEnvironment.getApplication()
    private val component: AppComponent get() = LauncherApplication[app]

    /**
     * Each package is installed with its own name as its label.
     */
    private fun start(vararg apps: String): HomeActivity {
        apps.forEach { installLauncherApp(app, it, it) }
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // Polls up to 30 rounds with a 100 ms sleep between them. It stops once at least four
        // rounds have run and the store holds as many entries as apps were installed. With no apps
        // it stops at i = 3, after three sleeps.
        for (i in 0 until 30) {
            shadowOf(Looper.getMainLooper()).idle()
            if (i >= 3 && component.saveStore.getAll().size >= apps.size) break
            Thread.sleep(100)
        }
        return activity
    }

    /**
     * Only ImageItem rows of type PINNED, as package names in adapter order.
     */
    private fun favouriteRows() = component.backHandler.getAdapter().itemList
        .filterIsInstance<ImageItem>().filter { it.type == WidgetType.PINNED }.map { it.getEntry().getRepository().packageName }

    @Test
    fun favouriteRowsFollowStoredOrderAndLeaveWhenUnpinned() {
        start("org.example.a", "org.example.b")
        val (a, b) = listOf("org.example.a", "org.example.b").map { pkg ->
            component.saveStore.getAll().first { it.getRepository().packageName == pkg }
        }
        // Each call replaces the whole favourite list; the rows follow the order passed in.
        component.stateTracker.setFavorites(listOf(a, b))
        assertEquals(listOf("org.example.a", "org.example.b"), favouriteRows())
        component.stateTracker.setFavorites(listOf(b, a))
        assertEquals(listOf("org.example.b", "org.example.a"), favouriteRows())
        component.stateTracker.setFavorites(listOf(b))
        assertEquals(listOf("org.example.b"), favouriteRows())
        // The adapter's list is the root screen's items.
        assertEquals(component.backHandler.getRootScreen().getItems(), component.backHandler.getAdapter().itemList)
    }

    @Test
    fun unknownRowTypeHasNoHolder() {
        val list = start().recyclerView
        // View type 7 matches no case, so creating a holder throws SwitchCaseException.
        assertThrows(SwitchCaseException::class.java) { component.backHandler.getAdapter().onCreateViewHolder(list, 7) }
    }

    @Test
    fun activityAndPermissionResultsReachEventBusListeners() {
        val activity = start()
        val seen = ArrayList<String>()
        component.eventBus.addActivityListener(object : EventBus.ActivityEventListener {
            override fun onActivityResultListener(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) =
                seen.add("result $requestCode $resultCode")
            override fun onPermissionResult(activity: Activity, requestCode: Int, permission: String, isGranted: Boolean) =
                seen.add("permission $requestCode $permission $isGranted")
        })
        // Activity.RESULT_OK is -1, hence "result 5402 -1" below.
        shadowOf(activity).callOnActivityResult(5402, Activity.RESULT_OK, null)
        val camera = Manifest.permission.CAMERA
        activity.onRequestPermissionsResult(7, arrayOf(camera), intArrayOf(PackageManager.PERMISSION_GRANTED))
        // Only the first result counts; no permissions is no result.
        activity.onRequestPermissionsResult(8, arrayOf(camera, camera), intArrayOf(PackageManager.PERMISSION_DENIED, 0))
        activity.onRequestPermissionsResult(9, arrayOf(), intArrayOf())
        // Call 8's permission text joins both names with ", ", while its granted flag comes from
        // the first result only, DENIED, so false. Call 9 adds nothing.
        assertEquals(listOf("result 5402 -1", "permission 7 $camera true", "permission 8 $camera, $camera false"), seen)
        // One permission at a time.
        assertThrows(IllegalArgumentException::class.java) {
            // Two different permissions in one call are rejected, whereas the repeated same
            // permission in call 8 was accepted.
            activity.onRequestPermissionsResult(10, arrayOf(camera, Manifest.permission.RECORD_AUDIO), intArrayOf(0, 0))
        }
    }
}

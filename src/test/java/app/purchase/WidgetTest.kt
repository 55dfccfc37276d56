/*
 * Drives the home screen's widget path on a real HomeActivity. A clock provider is registered with
 * the shadow widget manager, and the picker is opened through the event bus. The bind-permission
 * round trip is then played by hand, and the test checks the stored row, the home item and the
 * fill-screen toggle. A second test calls WidgetEntry's sizing directly against containers laid
 * out by hand. Both tests use providerInfo, which must install the provider's package before it
 * asks the package manager for that package's ApplicationInfo.
 */
package app.purchase

import android.appwidget.AppWidgetHostView
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.Context
import android.content.pm.ActivityInfo
import android.os.Looper
import android.os.Process
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.purchase.GlanceTests.idle
import app.purchase.GlanceTests.layOut
import dralalio.launcher.R
import dralalio.launcher.core.LauncherApplication
import dralalio.launcher.installLauncherApp
import dralalio.launcher.ui.HomeActivity
import dralalio.launcher.widget.WidgetViewHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WidgetTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * Read through a getter on every use, so it always reflects the application object Robolectric
     * created for the running test.
     */
    private val component get() = LauncherApplication[context]

    /**
     * The package is installed first because getApplicationInfo below throws for a package the
     * shadow package manager does not know. The minimum and resize sizes set here reach
     * WidgetEntry through applyProviderInfo in the sizing test.
     */
    private fun providerInfo(): AppWidgetProviderInfo {
        installLauncherApp(context, "org.example.clock", "Clock")
        return AppWidgetProviderInfo().apply {
            provider = ComponentName("org.example.clock", "org.example.clock.ClockWidget")
            minWidth = 200; minHeight = 100; minResizeWidth = 600; minResizeHeight = 100
            providerInfo = ActivityInfo().apply {
                packageName = "org.example.clock"; name = provider.className; nonLocalizedLabel = "Clock widget"
                applicationInfo = context.packageManager.getApplicationInfo("org.example.clock", 0)
            }
        }
    }

    @Test
    fun pickerAddsWidgetToHomeAndFillScreenTogglesIt() {
        val info = providerInfo()
        val manager = shadowOf(AppWidgetManager.getInstance(context))
        manager.addInstalledProvidersForProfile(Process.myUserHandle(), info)
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        idle()
        // Set before the picker asks for an id; 7 is then the id that the bind request, the stored
        // row and the hosted view are all checked against.
        shadowOf(component.widget).setAppWidgetIdToAllocate(7)

        component.eventBus.postEvent(HomeEvent.ALLOT_APPWIDGETID)
        idle()
        val picker = component.backHandler.getScreen() as PrimaryWidgetPreview
        val group = picker.getItems().single { it.viewType == 17 } // the app's widget group
        // Measuring and laying out the recycler creates holders for its positions; without it
        // findViewHolderForAdapterPosition returns null and the !! throws.
        layOut(activity.recyclerView)
        activity.recyclerView.findViewHolderForAdapterPosition(picker.getItems().indexOf(group))!!.itemView.performClick()
        idle()
        // Binding is not yet allowed: the system asks the user, who allows it.
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_BIND, request.intent.action)
        // Widget 7 is registered as bound before RESULT_OK is delivered, as the system would have
        // done once the user agreed, so the result handler finds the widget bound.
        manager.addBoundWidget(7, info)
        shadowOf(activity).receiveResult(request.intent, android.app.Activity.RESULT_OK, null)
        idle()

        // The DAO is queried off the main thread through runBlocking on Dispatchers.IO, and
        // single() also asserts that exactly one widget row was stored.
        val row = runBlocking(Dispatchers.IO) { component.database.widgetDao().getAll() }.single()
        assertEquals(7, row.widgetId)
        assertTrue(component.backHandler.getScreen() is HomeController)
        val home = component.backHandler.getScreen()
        val item = home.getItems().filterIsInstance<TutorialItem>().single()
        layOut(activity.recyclerView)
        idle()
        // The list is laid out and idled again because adding the widget changed it; the holder at
        // the item's position must be a WidgetViewHolder whose container hosts widget 7.
        val holder = activity.recyclerView.findViewHolderForAdapterPosition(home.getItems().indexOf(item)) as WidgetViewHolder
        assertEquals(7, (holder.container.getChildAt(0) as AppWidgetHostView).appWidgetId)

        holder.itemView.performLongClick()
        idle()
        // The fill-screen row is looked up on the decor view rather than on the holder, since the
        // long press opened it outside the list row.
        activity.window.decorView.findViewById<View>(R.id.fill_screen_container)!!.performClick()
        idle()
        assertEquals(1, item.entry.getMode())
        // Mode 1 in memory and alignment 1 in the stored row together show that the toggle reached
        // both the entry and the database.
        assertEquals(1, runBlocking(Dispatchers.IO) { component.database.widgetDao().getAll() }.single().alignment)
    }

    @Test
    fun widgetSizeFollowsModeAndProviderMinimum() {
        val entry = WidgetEntry(component, IconEntry(3, "org.example.clock", "org.example.clock.ClockWidget", 0, 1L, 7, "Clock", "clock", 100, 120, 0, 0))
        // MarginLayoutParams give updateSize margins on the parent that it can clear in
        // fill-screen mode.
        val parent = FrameLayout(context).apply { layoutParams = ViewGroup.MarginLayoutParams(0, 0) }
        val hostView = AppWidgetHostView(context)
        // Before the provider's sizes are known the size is invalid.
        parent.layout(0, 0, 1000, 300)
        // runCatching keeps the throw from failing the test, so the exception's type can be
        // asserted.
        runCatching { entry.updateSize(parent, hostView, false) }.also { assertTrue(it.exceptionOrNull() is IllegalStateException) }

        entry.applyProviderInfo(providerInfo())
        // Not laid out yet: nothing is applied.
        entry.updateSize(FrameLayout(context), hostView, false)
        assertEquals(null, hostView.layoutParams)

        val margin = context.resources.getDimensionPixelSize(R.dimen.tile_horizontalMargin)
        entry.updateSize(parent, hostView, false)
        // Worked numbers: the parent is laid out 1000 wide, so the host view gets 1000 minus one
        // tile margin on each side.
        assertEquals(1000 - 2 * margin, hostView.layoutParams.width)
        assertEquals(120, hostView.layoutParams.height)
        // Fill screen (sized again on the next bind): no margins.
        entry.setMode(1)
        entry.updateSize(parent, hostView, true)
        assertEquals(0, (parent.layoutParams as ViewGroup.MarginLayoutParams).marginStart)
        // The margins given back widen the space: container 1000 + both old margins.
        assertEquals(1000 + 2 * margin, hostView.layoutParams.width)
    }
}

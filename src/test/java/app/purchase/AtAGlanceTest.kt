/*
 * Tests of the at-a-glance area: providers gated by the licence, the battery monitor fed by
 * ACTION_BATTERY_CHANGED, and the clock tile's texts and click targets on a real HomeActivity. The
 * idle and texts helpers come from GlanceTests. Listeners on the navigator count how often the
 * info is rebuilt.
 */
package app.purchase

import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.BatteryManager
import android.provider.AlarmClock
import android.view.View
import androidx.core.content.edit
import app.purchase.GlanceTests.idle
import app.purchase.GlanceTests.texts
import dralalio.launcher.R
import dralalio.launcher.core.LauncherApplication
import dralalio.launcher.ui.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AtAGlanceTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val component get() = LauncherApplication[context]

    @Test
    fun providersStayOffWithoutSubscription() {
        val manager = component.navigator
        var notified = 0
        // Counts every rebuild notification from the navigator.
        manager.addListener { notified++ }
        // commit = true writes synchronously, so the preference listeners have run before the
        // asserts.
        component.sharedPreferences.edit(commit = true) {
            putBoolean("dralalio.launcher.key.WEATHER_ENABLED", true)
            putBoolean("dralalio.launcher.key.SHOW_BATTERY", true)
            putBoolean("dralalio.launcher.key.CALENDAR_EVENTS_ENABLED", true)
        }
        // Each setting needs Pro too: the licence gate refuses, so no provider starts and nothing is rebuilt.
        assertNull(manager.weatherProvider)
        // An info with all three parts null means nothing was built.
        assertEquals(AtAGlanceManager.AtAGlanceInfo(null, null, null), manager.info)
        assertEquals(0, notified)
    }

    @Test
    fun batteryPercentComesFromStickyBroadcast() {
        // Level 45 on a scale of 50 gives 90%.
        context.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED)
            .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 50))
        // The sticky broadcast is read during construction, so status is set immediately.
        val monitor = BatteryMonitor(component.navigator, component.eventBus, context)
        assertEquals("90%", monitor.status?.percentage)
        var notified = 0
        component.navigator.addListener { notified++ }
        // A new level is shown (the scale defaults to 100) and rebuilds the info; the same level again changes nothing.
        monitor.onReceive(context, Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 33))
        assertEquals("33%", monitor.status?.percentage)
        // The same 33 again must not notify.
        monitor.onReceive(context, Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 33))
        // Only the change from 90% to 33% was counted.
        assertEquals(1, notified)
        // Detached, it stops listening and a later tick does not register it again.
        monitor.detach()
        // A tick would normally let a monitor re-register. Once detached it must not.
        component.eventBus.notifyTick(System.currentTimeMillis())
        // Checks the application's registered receivers directly, by identity.
        assertFalse(shadowOf(context as Application).registeredReceivers.any { it.broadcastReceiver === monitor })
    }

    @Test
    fun clockTileShowsClockAndDateAndOpensAlarmsCalendarAndAgenda() {
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // Lets the activity's posted work finish, so the tiles are bound.
        idle()
        val list = activity.recyclerView
        // Fails unless exactly one ClockTile is attached among the list's current children.
        val tile = (0 until list.childCount).map { list.getChildViewHolder(list.getChildAt(it)) }.filterIsInstance<ClockTile>().single()
        // The system's part: the shown window tells its TextClocks they are visible (legacy graphics does not).
        tile.clockView.onVisibilityAggregated(true); tile.dateView.onVisibilityAggregated(true)
        assertTrue(tile.clockView.text.isNotBlank())
        assertEquals(View.VISIBLE, tile.dateView.visibility)
        assertTrue(tile.dateView.text.isNotBlank())

        tile.clockView.performClick()
        // The clock opens the alarm list.
        assertEquals(AlarmClock.ACTION_SHOW_ALARMS, shadowOf(activity.application).nextStartedActivity.action)
        tile.dateView.performClick()
        val calendar = shadowOf(activity.application).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, calendar.action)
        // The date opens the calendar at a time, through the calendar provider's time URI.
        assertTrue(calendar.data.toString().startsWith("content://com.android.calendar/time/"))
        // The agenda: without onboarding done it offers the agenda onboarding.
        tile.agendaContainer.performClick()
        idle()
        // The tip text appears in a shown view, which proves that onboarding opened instead of the
        // agenda.
        assertTrue(texts(activity.window.decorView).contains(context.getString(R.string.pref_calendar_agenda_launch_tip_short)))
    }

}

/*
 * Runs home with one installed app and without the companion app that the integration object talks
 * to, then checks that the integration stays inert: no tips, no registered tip observer, not
 * active, null searches, empty recents, no extra shortcut items and no icon-pack state. The loop
 * waits up to 50 rounds of about 100 ms until saveStore has a filled slot. Enabling the
 * integration is refused, and an activity is started instead whose data mentions the app.
 */
package dralalio.launcher.sesame

import android.content.Context
import android.os.Looper
import app.purchase.IconPackUtils
import app.purchase.TipType
import dralalio.launcher.core.LauncherApplication
import dralalio.launcher.ui.HomeActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf

/** Sesame: with the Sesame app absent the bridge stand-in never connects. */
@RunWith(RobolectricTestRunner::class)
class SesameIntegrationTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun withoutTheSesameAppItsTipsStayHiddenAndSearchesAreEmpty() {
        dralalio.launcher.installLauncherApp(context, "org.example.mail", "Mail")
        Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val app = LauncherApplication[context]
        for (i in 0 until 50) if (app.saveStore.getSlots().all { it == null }) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(100) }
        val sesame = app.sesame
        assertFalse(sesame.shouldShowTip(TipType.SESAME_PRO_PROMOTION) || sesame.shouldShowTip(TipType.SESAME_PERMISSION_PROMPT))
        assertTrue(app.tipRegistry.getActive().none { it.observer === sesame })
        assertFalse(sesame.isIntegrationActive())
        // The callback throws if it is ever called, so the test also fails if a search result gets
        // delivered.
        assertNull(sesame.searchShortcuts("mail") { throw AssertionError("no search without Sesame") })
        assertTrue(sesame.getRecentShortcuts().isEmpty() && sesame.getRecentAppIds().isEmpty())
        val mail = app.saveStore.getSlots().filterNotNull().first()
        assertTrue(runBlocking(Dispatchers.IO) { app.shortcutHandler.getShortcutsFor(mail) }.none { it is SesameActionItem })
        assertNull(IconPackUtils.fetchIconPackState())

        // Turning the switch on without the app opens the help page and refuses the change.
        assertFalse(sesame.setIntegrationEnabled(true, null))
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.dataString.orEmpty().contains("sesame"))
    }
}

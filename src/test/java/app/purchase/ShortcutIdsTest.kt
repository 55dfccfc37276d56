package app.purchase

import android.content.Context
import android.content.Intent
import android.os.Looper
import dralalio.launcher.core.AppComponent
import dralalio.launcher.core.LauncherApplication
import dralalio.launcher.ui.HomeActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf

/** INSTALL_SHORTCUT broadcasts handled together each read back their own row's id. */
@RunWith(RobolectricTestRunner::class)
class ShortcutIdsTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val app: AppComponent get() = LauncherApplication[context]

    private fun idle() = repeat(10) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) }

    @Test
    fun threeInstallShortcutBroadcastsSentTogetherGiveThreeItemsWithTheirOwnIds() {
        Robolectric.buildActivity(HomeActivity::class.java).setup()
        idle()
        val names = listOf("Ann", "Bob", "Cid")
        names.forEach {
            context.sendBroadcast(Intent("com.android.launcher.action.INSTALL_SHORTCUT").putExtra(Intent.EXTRA_SHORTCUT_NAME, "Call $it")
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, Intent(Intent.ACTION_DIAL).setClassName("org.example.phone", "org.example.phone.$it")))
        }
        idle()
        val rows = runBlocking(Dispatchers.IO) { app.database.shortcutDao().let { dao -> dao.getIdsByType(1).mapNotNull { it?.let(dao::findById) } } }
        val items = app.saveStore.getAll().filterIsInstance<CallShortcutInfo>()
        assertEquals(names.map { "Call $it" }.toSet(), items.map { it.getTitle().toString() }.toSet())
        assertEquals(rows.map { it.label to it.id }.toSet(), items.map { it.getTitle().toString() to it.getRow().id }.toSet())
    }
}

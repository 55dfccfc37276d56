/*
 * Checks that the profile dialog's new-profile entry opens the app selection dialog and that an
 * app ticked there is saved into the newly created profile's feed. The test installs one app,
 * starts home, waits until indexing fills the save store, then reads the single stored profile
 * back from the database on the IO dispatcher.
 */
package app.purchase

import android.content.Context
import android.os.Looper
import dralalio.launcher.core.AppComponent
import dralalio.launcher.core.LauncherApplication
import dralalio.launcher.dialog.ProfilePicker
import dralalio.launcher.installLauncherApp
import dralalio.launcher.ui.HomeActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf

/** The automation profiles' app picker: opened for a new profile, it keeps the apps picked. */
@RunWith(RobolectricTestRunner::class)
class ProfileAppPickerTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val app: AppComponent get() = LauncherApplication[context]

    /**
     * Each of the five rounds drains the main looper and then sleeps 50 ms so worker-thread
     * results can be posted back.
     */
    private fun idle() = repeat(5) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) }

    @Test
    fun theNewProfileEntryOpensTheAppPickerAndTheProfileKeepsThePickedApp() {
        installLauncherApp(context, "org.example.mail", "Mail")
        Robolectric.buildActivity(HomeActivity::class.java).setup()
        // First start indexes the apps on a background thread.
        for (i in 0 until 100) { idle(); if (app.saveStore.getAll().isNotEmpty()) break }
        // The profile dialog's "new profile" entry, on the main thread as the dialog calls it.
        app.events.onProfilePicked(ProfilePicker.Empty, true)
        idle()
        // The picker is whatever screen the back handler shows after the event; the cast fails if
        // it is anything else.
        val picker = app.backHandler.getScreen() as AppSelectionDialog
        // Matches label or package name, since the platform's label lookup can return either.
        val mail = app.saveStore.getSlots().filterNotNull().first { it.getTitle() == "Mail" || it.getTitle() == "org.example.mail" }
        picker.setItemSelected(mail, true)
        idle()
        // single() also checks that exactly one profile was created.
        val kept = runBlocking(Dispatchers.IO) {
            app.events.feedOf(app.database.feedProfileDao().getAllProfiles().single()).items
        }
        assertEquals(listOf(mail), kept)
    }
}

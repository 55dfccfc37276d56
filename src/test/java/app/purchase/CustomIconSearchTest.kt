package app.purchase

import dralalio.launcher.core.LauncherApplication
import dralalio.launcher.installLauncherApp
import dralalio.launcher.icon.IconEntry
import dralalio.launcher.icon.IconPackInfo
import dralalio.launcher.icon.IconPackage
import dralalio.launcher.icon.IconSelection
import dralalio.launcher.settings.idleMain
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Nothing in the first commit opens the page; this drives its search rule directly. */
@RunWith(RobolectricTestRunner::class)
class CustomIconSearchTest {
    @Test
    fun searchListsAPacksIconsWithEarlierMatchesFirst() {
        val context = RuntimeEnvironment.getApplication()
        installLauncherApp(context, "org.example.pack", "Pack")
        val launcher = LauncherApplication[context]
        val icons = listOf("webcam", "camera", "calculator").map(::IconEntry)
        val page = CustomIconSearchPage(launcher, IconPackInfo("org.example.pack", "Pack"), listOf(IconPackage("All", icons)),
            object : IconListener { override fun onIconClick(entry: IconSelection) {} })
        launcher.backHandler.navigateTo(page)
        page.search("Cam")
        idleMain(10)
        assertEquals(listOf("camera", "webcam"), page.getItems().map { (it as LauncherIcon).icon.name })
        assertEquals("Cam", page.getTitle())
    }
}

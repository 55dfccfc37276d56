package app.purchase

import android.os.Bundle
import dralalio.launcher.core.AppComponent
import dralalio.launcher.util.MiscUtils

class AppSelectionDialog(
    appComponent: AppComponent,
    private val account: ContextualProfile,
    private val feedData: FeedData
) : SelectItemInfoScreen(
    appComponent, ScreenType.CONTEXTUAL_APP_SELECTION, feedData.getItems(), true
) {

    /**
     * An empty selection still updates profiles and finishes, but with an empty result.
     */
    override fun applyItems(selectedItems: List<BaseEntity>) {
        val result = if (selectedItems.isNotEmpty()) {
            val name = ContextualProfilesManager.summarizeNames(selectedItems)
            val components = MiscUtils.collectComponentNames(selectedItems)
            val bundle = Bundle()
            bundle.putString("uuid", account.getUuid())
            bundle.putBoolean("enable", true)
            bundle.putStringArrayList("components", components)
            LocalePluginResult(name, bundle)
        } else {
            LocalePluginResult()
        }
        // The profile keeps the selected apps.
        appComponent.events.setComponents(account, selectedItems)
        component()
            .events
            .launcher()
            .handle(result)
        component().events.finish()
    }

    /**
     * Skipping sends an empty result without calling setComponents.
     */
    fun onSkip(): Boolean {
        component()
            .events
            .launcher()
            .handle(LocalePluginResult())
        component().events.finish()
        return true
    }

    /** Leaving the picker without applying is a skip (after applying there is no one left to answer). */
    override fun onClose() {
        super.onClose()
        onSkip()
    }
}

// Names the code above uses for the screen's component, the feed and the profile manager.
private fun Screen.component() = appComponent
private fun FeedData.getItems() = items
private fun ProfileItem.getUuid() = uuid
private fun ContextualProfilesManager.launcher() = this

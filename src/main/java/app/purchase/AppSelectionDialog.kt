package app.purchase

import android.os.Bundle
import dralalio.launcher.core.AppComponent
import dralalio.launcher.util.MiscUtils

class AppSelectionDialog(
    appComponent: AppComponent,
    private val account: ContextualProfile,
    private val feedData: FeedData
) : SelectItemInfoScreen(
    appComponent, Preferences.CONTEXTUAL_APP_SELECTION, feedData.getItems(), true
) {

    /**
     * An empty selection still updates profiles and finishes, but with an empty result.
     */
    override fun applyItems(selectedItems: List<BaseEntity>) {
        val result = if (selectedItems.isNotEmpty()) {
            // Runs before setComponents, so feedData no longer holds the selected items when it is
            // passed there.
            feedData.removeItemsSilently(selectedItems)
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
        component().events.core.contextualProfiles.setComponents(account, feedData)
        component()
            .events
            .launcher()
            .handle(result)
        component().events.finish()
    }

    /**
     * Skipping sends an empty result without calling setComponents.
     */
    override fun onSkip(): Boolean {
        component()
            .events
            .launcher()
            .handle(LocalePluginResult())
        component().events.finish()
        return true
    }
}

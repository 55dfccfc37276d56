/*
 * Connects the launcher to the Sesame frontend library and drives two Sesame tips: a pro promotion
 * and a permission prompt. The edge app's install listener, purchase model events and the
 * integration dialog all end in refreshIntegration. That call opens the library connection only
 * while the edge app is installed, the user is subscribed and the permission prompt has been seen.
 * Two preference flags, promotion dismissed and permission seen, gate the tips and are cleared on
 * uninstall. Most query and launch methods check isSesameReady first and return an empty list,
 * null or nothing when it fails.
 */
package dralalio.launcher.sesame

import androidx.core.content.ContextCompat
import app.purchase.appDao
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import androidx.core.content.edit
import app.purchase.ErrorLog
import app.purchase.HomeEvent
import app.purchase.LaunchableItemInfo
import app.purchase.Preference
import app.purchase.TipObserver
import app.purchase.PurchaseModel
import app.purchase.Tip
import app.purchase.TipRegistry
import app.purchase.TipType
import dralalio.launcher.R
import dralalio.launcher.core.AppComponent
import dralalio.launcher.core.AppManager
import dralalio.launcher.dialog.BaseDialog
import dralalio.launcher.dialog.ConfirmDialog
import dralalio.launcher.savesystem.AppQuery
import dralalio.launcher.util.ComponentName2
import dralalio.launcher.util.FeatureFlags
import dralalio.launcher.util.IntentLauncher
import dralalio.launcher.util.PermissionHelper
import dralalio.launcher.util.SwitchCaseException
import java.lang.ref.WeakReference
import ninja.sesame.lib.bridge.v1.SearchResults
import ninja.sesame.lib.bridge.v1.SesameFrontend
import ninja.sesame.lib.bridge.v1.SesameInitOnComplete
import ninja.sesame.lib.bridge.v1.SesameShortcut
import ninja.sesame.lib.bridge.v1.SuggestOnComplete

/**
 * Registers itself with the purchase model and the app manager when built, so it must live as long
 * as those listeners may fire.
 */
class SesameIntegration(private val host: AppComponent, appManager: AppManager) : SesameInitOnComplete, PurchaseModel.WeatherObserver, TipObserver {
    /**
     * Whether init was last requested rather than disconnect; only updateSesameConnection changes
     * it, and only when the value differs.
     */
    private var sesameActive = false
    /**
     * Set by the library's onConnect and onDisconnect callbacks, so it can lag behind sesameActive
     * until init completes.
     */
    private var connected = false
    /**
     * Tracks the edge app's install state; each change re-evaluates the connection and
     * re-registers both tips so their visibility follows the new state.
     */
    private val edgeApp = object : AppManager.AppStatusListener("ninja.sesame.app.edge") {
        override fun markInstalled() {
            super.markInstalled()
            refreshIntegration()
            showProPromotion()
            showPermissionPrompt()
        }

        override fun markUninstalled() {
            super.markUninstalled()
            // Reset the one-time flags so the tips can appear again after a reinstall
            if (isPermissionSeen()) {
                setPermissionSeen(false)
            }
            if (isPromotionDismissed()) {
                setPromotionDismissed(false)
            }
            // Runs after the flags are cleared, so isPermissionSeen is false and
            // refreshIntegration disconnects if the connection was active.
            refreshIntegration()
            showProPromotion()
            showPermissionPrompt()
        }
    }

    init {
        host.purchaseModel.addListener(this)
        appManager.addAppInstalledListener(edgeApp)
    }

    /**
     * Promotion targets users who have the edge app but no subscription; once subscribed, the
     * permission prompt takes over.
     */
    fun shouldShowPromotion(): Boolean {
        return isEdgeAppInstalled() && !isPromotionDismissed() && !host.purchaseModel.state.isSubscribed
    }

    /**
     * Despite its name, this only marks the promotion dismissed; re-registering the tip then finds
     * shouldShowPromotion false.
     */
    fun enableIntegration() {
        setPromotionDismissed(true)
        showProPromotion()
    }

    /**
     * Needs a subscription, the mirror of shouldShowPromotion, so at most one of the two tips
     * qualifies at a time.
     */
    fun shouldShowPermissionPrompt(): Boolean {
        return isEdgeAppInstalled() && !isPermissionSeen() && host.purchaseModel.state.isSubscribed
    }

    fun onPermissionPromptAccepted() {
        setPermissionSeen(true)
        showPermissionPrompt()
    }

    /**
     * Differs from isIntegrationActive in not requiring the connected callback, so it can be true
     * before onConnect arrives.
     */
    fun isIntegrationEnabled(): Boolean {
        return sesameActive && host.purchaseModel.state.isSubscribed && SesameFrontend.getIntegrationState(host.context)
    }

    fun isIntegrationActive(): Boolean {
        return isSesameReady() && SesameFrontend.getIntegrationState(host.context)
    }

    /**
     * The result tells the caller whether to accept the requested value now: true when it already
     * holds, false while the change runs asynchronously.
     */
    fun setIntegrationEnabled(active: Boolean, preferenceRef: WeakReference<Preference>?): Boolean {
        return when {
            // Without the edge app or a subscription, the help page opens instead; enabling
            // returns false, while disabling returns true because off is already the only possible
            // state.
            !isEdgeAppInstalled() || !host.purchaseModel.state.isSubscribed -> {
                IntentLauncher.openUrl(host.context, "https://docs.example/article/20-sesame-integration")
                !active
            }
            isIntegrationEnabled() == active -> true
            else -> {
                // On a real change, marking the permission seen lets refreshIntegration open the
                // connection. The preference, if it is still alive, is then written with the
                // resulting state, not the requested one.
                SesameFrontend.setIntegrationState(host.context, active) { didChange ->
                    if (didChange) {
                        setPermissionSeen(true)
                        showPermissionPrompt()
                        refreshIntegration()
                        preferenceRef?.get()?.apply {
                            persistBoolean(isIntegrationEnabled())
                            notifyChanged()
                        }
                    }
                }
                false
            }
        }
    }

    /**
     * Returns null when the shortcuts feature flag is off or the library finds no system shortcut
     * for this Sesame shortcut.
     */
    fun createShortcutItem(query: AppQuery, sesameShortcut: SesameShortcut): LaunchableItemInfo? {
        return if (!FeatureFlags.shortcutsEnabled) {
            null
        } else {
            SesameFrontend.getShortcutInfo(host.context, sesameShortcut)?.let { systemShortcutInfo ->
                SesameShortcutItem(host, query, systemShortcutInfo)
            }
        }
    }

    fun showIntegrationDialog(component: AppComponent) {
        val context = component.context
        val subscribed = host.purchaseModel.state.isSubscribed

        // The message is description, a clickable learn more line and, for subscribers only, two
        // more lines on permission and home use.
        val description = context.getText(R.string.sesame_integration_explanation)
        val learnMore = SesameLearnMoreSpan(context)
        val modalString = SpannableStringBuilder().apply {
            append(description)
            append('\n')
            append(context.getText(R.string.button_learn_more), learnMore, 0)
            if (subscribed) {
                append('\n')
                append(context.getText(R.string.sesame_integration_permission))
                append('\n')
                append(context.getText(R.string.sesame_integration_press_home_enabled))
            }
        }

        // Unsubscribed users get an upgrade button, and dismissing hides the promotion.
        // Subscribers get an enable button, and dismissing marks the permission prompt seen.
        component.dialogManager.show(if (!subscribed) {
            ConfirmDialog(component) {
                setSummary(context.getString(R.string.purchase_pro_required))
                setMessage(modalString, true)
                setPositiveIconRes(R.drawable.sesame_x_niagara)
                setNeutralButtonRes(R.string.sub_button) {
                    component.homeController.postEvent(HomeEvent.LAUNCH_PRO_UPGRADE)
                }
                setPositiveButtonRes(R.string.button_dismiss) {
                    enableIntegration()
                }
            }
        } else {
            ConfirmDialog(component) {
                setSummaryRes(R.string.pref_sesame_integration)
                setMessage(modalString, true)
                setPositiveIconRes(R.drawable.sesame_x_niagara)
                setNeutralButtonRes(R.string.sesame_integration_enable) {
                    // Turns on home search before requesting the integration. The null reference
                    // means no preference is updated when the async change finishes.
                    component.prefs.edit {
                        putBoolean(Keys.HOME_SEARCH, true)
                    }
                    setIntegrationEnabled(true, null)
                }
                setPositiveButtonRes(R.string.button_dismiss) {
                    onPermissionPromptAccepted()
                }
            }
        })
    }

    /**
     * Any tip type other than the two Sesame ones throws, since only those are registered with
     * this observer.
     */
    override fun shouldShowTip(type: TipType): Boolean {
        return when (type) {
            TipType.SESAME_PERMISSION_PROMPT -> shouldShowPermissionPrompt()
            TipType.SESAME_PRO_PROMOTION -> shouldShowPromotion()
            else -> throw SwitchCaseException(type)
        }
    }

    override fun buildTip(builder: Tip.Builder): Tip {
        val type = builder.provider.tipType
        val titleRes = when (type) {
            TipType.SESAME_PRO_PROMOTION -> R.string.sesame_pro_promotion_title
            TipType.SESAME_PERMISSION_PROMPT -> R.string.sesame_integration_enable
            else -> throw SwitchCaseException(type)
        }
        // Both tips share subtitle and icon; tapping either opens the integration dialog on the
        // builder's component.
        return Tip(
                builder, titleRes, subtitleRid = R.string.button_more, iconRid = R.drawable.ic_outline_sesame_24dp,
                action = {
            showIntegrationDialog(builder.component)
        })
    }

    private val prefs: SharedPreferences
        get() = host.prefs

    private fun updateSesameConnection(active: Boolean) {
        // The unchanged-state check keeps repeated refreshes from calling init or disconnect
        // twice; on unsupported devices nothing happens.
        if (PermissionHelper.isSesameSupported() && active != sesameActive) {
            sesameActive = active
            if (active) {
                SesameFrontend.init(host.context, this)
            } else {
                SesameFrontend.disconnect(host.context)
            }
        }
    }

    private fun setPromotionDismissed(dismissed: Boolean) {
        prefs.edit {
            putBoolean(Keys.SESAME_PROMOTION_DISMISSED, dismissed)
        }
    }

    private fun isPromotionDismissed(): Boolean {
        return prefs.getBoolean(Keys.SESAME_PROMOTION_DISMISSED, false)
    }

    private fun setPermissionSeen(seen: Boolean) {
        prefs.edit {
            putBoolean(Keys.SESAME_PERMISSION_SEEN, seen)
        }
    }

    private fun isPermissionSeen(): Boolean {
        return prefs.getBoolean(Keys.SESAME_PERMISSION_SEEN, false)
    }

    private fun isEdgeAppInstalled(): Boolean {
        return edgeApp.isInstalled
    }

    /**
     * Requires both the requested state and the connected callback, plus a current subscription,
     * so a lapsed subscription blocks queries before refreshIntegration disconnects.
     */
    private fun isSesameReady(): Boolean {
        return sesameActive && connected && host.purchaseModel.state.isSubscribed
    }

    private fun showProPromotion() {
        host.tipController.showTip(TipType.SESAME_PRO_PROMOTION, this)
    }

    private fun showPermissionPrompt() {
        host.tipController.showTip(TipType.SESAME_PERMISSION_PROMPT, this)
    }

    /**
     * Limited to 3 recent app shortcuts; getRecentShortcuts uses the same call with a limit of
     * 512.
     */
    fun getRecentAppShortcuts(): List<SesameShortcut> {
        return if (isSesameReady()) {
            SesameFrontend.getRecentAppShortcuts(null, true, 3)
        } else {
            emptyList()
        }
    }

    fun getRecentComponentShortcuts(cn: ComponentName): List<SesameShortcut> {
        return if (isSesameReady()) {
            return SesameFrontend.getRecentComponentShortcuts(cn, true, 8)
        } else {
            emptyList()
        }
    }

    fun getRecentShortcuts(): List<SesameShortcut> {
        return if (isSesameReady()) {
            return SesameFrontend.getRecentAppShortcuts(null, true, 512)
        } else {
            emptyList()
        }
    }

    /** Sends the shortcut's package's launcher shortcuts to Sesame again. */
    fun setShortcut(shortcut: SesameShortcut) = app.purchase.SesameIntegration.syncPackageShortcuts(host.context, shortcut.packageName)

    /**
     * Maps up to 4 recent apps to database ids for the current user profile. An entry with no
     * component name, or one that does not parse as a flattened ComponentName, is dropped through
     * mapNotNull.
     */
    fun getRecentAppIds(): List<Int> {
        if (!isSesameReady()) {
            return emptyList()
        }

        val recents = SesameFrontend.getRecentApps(4)
        val userId = host.userProfiles.currentSerial
        return recents.mapNotNull { shortcut ->
            val name = shortcut.componentName?.let { componentName ->
                ComponentName.unflattenFromString(componentName)
            }
            if (name == null) {
                null
            } else {
                host.database.appDao().findIdByKeys(name.packageName, name.className, userId)
            }
        }
    }

    fun runShortcutAction(shortcut: SesameShortcut) {
        // An error is shown only when Sesame is ready and the action fails; when not ready, the
        // call does nothing.
        if (isSesameReady() && !SesameFrontend.runAction(host.context, shortcut.actions.toIntentArray())) {
            ErrorLog.showError(host.context)
        }
    }

    fun searchShortcuts(text: String, onComplete: SuggestOnComplete): SearchResults? {
        return if (isSesameReady()) {
            val limit = 8
            // Asks for results from offset 0 up to the limit of 8; onComplete receives the
            // suggestions the library delivers through it.
            SesameFrontend.search(text, 0, limit, true, onComplete, 4)
        } else {
            null
        }
    }

    fun launchIntent(intent: Intent) {
        if (isSesameReady()) {
            host.context.let { hostContext ->
                SesameFrontend.addPackageAuth(hostContext, intent)
                hostContext.startActivity(intent)
            }
        }
    }

    /**
     * Null unless Sesame is ready.
     */
    fun createAppConfigIntent(target: ComponentName2): Intent? {
        return if (isSesameReady()) {
            SesameFrontend.createAppConfigIntent(target.packageName)
        } else {
            null
        }
    }

    override fun onConnect() {
        connected = true
    }

    override fun onDisconnect() {
        connected = false
    }

    /**
     * Colours and underlines the learn more text and opens the integration help page on tap.
     */
    class SesameLearnMoreSpan(private val context: Context): ClickableSpan() {
        override fun onClick(v: View) {
            IntentLauncher.openUrl(context, "https://docs.example/article/20-sesame-integration")
        }

        override fun updateDrawState(ds: TextPaint) {
            ds.color = ContextCompat.getColor(context, R.color.niagara_mid_blue)
            ds.isUnderlineText = true
        }
    }

    companion object
    /**
     * Preference keys in host.prefs; the two Sesame flags default to false when absent.
     */
    object Keys {
        const val HOME_SEARCH = "dralalio.launcher.key.HOME_SEARCH"
        const val SESAME_PERMISSION_SEEN = "dralalio.launcher.key.SESAME_PERMISSION_SEEN"
        const val SESAME_PROMOTION_DISMISSED = "dralalio.launcher.key.SESAME_PROMOTION_DISMISSED"
    }

    /**
     * Any purchase model event re-evaluates both tips and the connection, since a subscription
     * change affects all three.
     */
    override fun onWeatherEvent(event: PurchaseModel.WeatherEvent) {
        showPermissionPrompt()
        showProPromotion()
        refreshIntegration()
    }

    /**
     * Example: installed, subscribed, permission not yet seen gives false, so a connection is
     * never opened until the prompt is accepted or the integration is enabled.
     */
    fun refreshIntegration() {
        updateSesameConnection(isEdgeAppInstalled() && host.purchaseModel.state.isSubscribed && isPermissionSeen())
    }
}

// Names the code above uses for the edge app's state and the tips.
private val AppManager.AppStatusListener.isInstalled get() = installed
private val AppComponent.tipController get() = tipRegistry
/**
 * Forwards to register with the same type and observer; the shouldShowTip and buildTip above
 * answer for each registered type.
 */
private fun TipRegistry.showTip(type: TipType, observer: TipObserver) = register(type, observer)
private val Tip.Builder.component get() = appComponent

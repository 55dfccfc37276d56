/*
 * Holds what one settings entry shows as plain mutable fields, with extension setters that let
 * settings screens fill them in builder style. Text fields and resource ids sit side by side, so a
 * title may be set either as text or as a resource. subScreen builds a nested PreferenceScreen
 * from a block, adds it to the receiving builder and returns it.
 */
package app.purchase

import android.graphics.drawable.Drawable
import dralalio.launcher.util.CallbackRegistry

/**
 * What every entry of a [PreferenceScreen] shows (title, summary, icon, value, badge) and the key
 * its value is stored under. A resource id of -1 means "not set".
 */
abstract class PreferenceItem(val key: String) {
    var title: CharSequence = ""
    var titleRes = -1
    var summaryText: CharSequence? = null
    /**
     * Another name for summaryText: reading or writing either one touches the same field.
     */
    var summary: CharSequence?
        get() = summaryText
        set(value) { summaryText = value }
    var summaryRes = -1
    var disabledSummaryText: CharSequence? = null
    var disabledSummaryRes = -1
    var iconRes = -1
    var iconDrawable: Drawable? = null
    var valueRes = -1
    var valueText: CharSequence? = null
    var badgeRes = -1
    var isVisible = true
    /** Key of the switch whose state enables this entry (see [PreferenceListeners]). */
    var dependency: String? = null
    val persistenceKey: String get() = key

    /**
     * Copies title, summary, icon, badge and visibility; key, value, disabled summary and
     * dependency stay as they were.
     */
    fun initFromBuilder(other: PreferenceItem) {
        title = other.title; titleRes = other.titleRes
        summaryText = other.summaryText; summaryRes = other.summaryRes
        iconRes = other.iconRes; iconDrawable = other.iconDrawable
        badgeRes = other.badgeRes; isVisible = other.isVisible
    }
}

// Builder-style setters the settings screens call.
fun PreferenceItem.setTitleRes(res: Int) { titleRes = res }
/**
 * Same as setTitleRes; setIcon likewise mirrors setIconRes.
 */
fun PreferenceItem.setTitle(res: Int) { titleRes = res }
fun PreferenceItem.setSummaryRes(res: Int) { summaryRes = res }
fun PreferenceItem.setSummary(text: CharSequence?) { summaryText = text }
fun PreferenceItem.setIconRes(res: Int) { iconRes = res }
fun PreferenceItem.setIcon(res: Int) { iconRes = res }
fun PreferenceItem.setBadgeRes(res: Int) { badgeRes = res }
fun PreferenceItem.setDependency(key: String) { dependency = key }
fun Preference.setInterceptor(listener: Preference.OnPreferenceClickListener) { interceptor = listener }
fun PreferenceScreen.Builder.setPersistEnabled(enabled: Boolean) { persistEnabled = enabled }
fun PreferenceScreen.Builder.setKeepContext(keep: Boolean) { keepContext = keep }

/** Builds a sub-screen with [block] and adds it to this screen. */
inline fun PreferenceScreen.Builder.subScreen(block: PreferenceScreen.Builder.() -> Unit): PreferenceScreen =
    PreferenceScreen.Builder(this, "").apply(block).build().also { addPreference(it) }

/**
 * Lets registry += value stand for registry.send(value).
 */
operator fun <T> CallbackRegistry<T>.plusAssign(value: T) = send(value)

package app.purchase

import android.content.ComponentName
import android.content.Intent
import android.graphics.drawable.Drawable

/**
 * Elements of intents and categories may be null, so callers must check each one.
 */
interface LaunchableItemInfo {


    /**
     * Returns the title to be displayed in the list
     */
    val title: CharSequence?


    /**
     * Returns the subtitle to be displayed in the list
     */
    val subtitle: CharSequence?


    /**
     * Returns the component name for this item
     */
    val component: ComponentName


    /**
     * Returns the intent associated with this item
     */
    val intents: Array<Intent?>


    val lastUsed: Long

    val isFavorite: Boolean

    /**
     * Returns the categories associated with this item
     */
    val categories: Set<String?>

    /**
     * Returns the userId of this activity
     */
    val userId: Int

    /**
     * Returns the installTime of this activity
     */
    val installTime: Long

    /**
     * Unlike title, subtitle and label, these and component are never null.
     */
    val packageName: String

    val className: String

    val isSystem: Boolean
    val isEnabled: Boolean
    val isManaged: Boolean
    val isVisible: Boolean

    /**
     * Returns the icon drawable to be displayed in the list
     * @param iconDpi requested icon density
     */
    fun getIcon(iconDpi: Int): Drawable

    /**
     * Returns a label for this item
     */
    val label: CharSequence?
}

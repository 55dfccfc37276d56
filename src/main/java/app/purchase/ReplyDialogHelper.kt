/*
 * Looks up the reply dialog's views under action_root_view as soon as it is constructed. If
 * rootLayout lacks that id, rootView is null and the next lookup throws NullPointerException. The
 * init block gives the recycler a vertical list layout and gives the reply field the default font.
 * setReplyText forwards text only when the current dialog is a NotificationReplyView, and does
 * nothing otherwise.
 */
package app.purchase

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.R
import dralalio.launcher.core.AppComponent
import dralalio.launcher.ui.HomeActivity
import dralalio.launcher.util.CustomFontManager

class ReplyDialogHelper(private val environment: AppComponent, private val activity: HomeActivity) {
    val rootView = activity.rootLayout().findViewById<View>(R.id.action_root_view)
    val dialog = rootView.findViewById<ViewGroup>(R.id.dialog)
    val maxHeightLayout = rootView.findViewById<ViewGroup>(R.id.max_height_layout)
    val recyclerView = rootView.findViewById<RecyclerView>(R.id.recycler_view)
    val replyEditText = rootView.findViewById<EditText>(R.id.reply_edit_text)
    val headerView = rootView.findViewById<View>(R.id.header_view)

    init {
        recyclerView.layoutManager = LinearLayoutManager(environment.appContext(), LinearLayoutManager.VERTICAL, false)
        replyEditText.typeface = environment.fontProvider().defaultTypeface()
    }

    /**
     * These private extensions only rename AppComponent and CustomFontManager members for use in
     * init.
     */
    private fun AppComponent.appContext() = appContext
    private fun AppComponent.fontProvider() = fonts
    private fun CustomFontManager.defaultTypeface() = getTypefaceOrDefault()

    fun setReplyText(text: CharSequence) {
        (activity.currentDialog() as? NotificationReplyView)?.updateReplyText(text)
    }
}

package app.purchase

import android.content.res.ColorStateList
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.ImageViewCompat
import dralalio.launcher.R

class LauncherItem(view: View) {

    private val headerText = view.findViewById(R.id.header_text_view) as TextView
    private val contentText = view.findViewById(R.id.content_text_view) as TextView
    private val iconImage = view.findViewById(R.id.icon_image_view) as ImageView

    fun bind(item: EntryList.Item) {
        headerText.text = item.getHeader()

        val content = item.getContent()
        // Visibility is set in both branches, so a later bind with content restores a view hidden
        // by an earlier empty one.
        if (content.isNullOrEmpty()) {
            contentText.visibility = View.GONE
        } else {
            contentText.visibility = View.VISIBLE
            contentText.text = content
        }

        // A single-colour state list gives the icon the item's colour in every state.
        ImageViewCompat.setImageTintList(iconImage, ColorStateList.valueOf(item.getColor()))
    }
}

/*
 * Shows one icon-pack entry as a grid tile with a readable label and a drawable. bind uses the
 * drawable in iconCache when the holder accepts it; otherwise it loads the drawable on the IO
 * dispatcher, stores it in iconCache, and puts it on the holder. Clicks and recycling both go
 * through iconCache.
 */
package app.purchase

import android.view.View
import dralalio.launcher.core.AppComponent
import dralalio.launcher.icon.IconEntry
import dralalio.launcher.icon.IconSelection
import dralalio.launcher.util.LazyUtils
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LauncherIcon(
    appComponent: AppComponent,
    private val iconCache: IconCache,
    val icon: IconEntry
) : TileItem(
    appComponent,
    15
) {
    companion object {

        // Turns a snake_case name into capitalised words separated by spaces; digits are not copied
        fun toReadable(text: String): CharSequence {
            val sb = StringBuilder(text.length + 1)
            // Set when the next letter begins a word, so it is capitalised; "ic_home_btn" becomes
            // "Ic Home Btn". Only letters that begin a word change case.
            var wasLower = true
            var wasDigit = false
            for (i in text.indices) {
                var c = text[i]
                val isDigit = Character.isDigit(c)
                if (isDigit) {
                    if (!wasLower && !wasDigit) {
                        sb.append(' ')
                    }
                    wasDigit = true
                    continue
                }
                if (c == '_') {
                    if (!wasLower) {
                        sb.append(' ')
                        wasLower = true
                    }
                    continue
                }
                if (wasLower) {
                    c = Character.toUpperCase(c)
                }
                sb.append(c)
                wasLower = false
            }
            return sb
        }

    }

    /**
     * Converted once, on first use, then reused on every bind.
     */
    private val label by LazyUtils.lazy {
        toReadable(icon.rawLabel).toString()
    }

    override fun bind(vh: ItemAdapter.TileViewHolder) {
        // Fails with IllegalArgumentException for any other holder type; the cast to
        // IconViewHolder below relies on this check.
        require(vh is IconViewHolder)

        val cached = iconCache[icon.name]
        val holder = vh
        holder.headerTextView.text = label

        if (holder.applyIconDrawable(cached)) {
            // cached item
            return
        }

        // The coroutine holds the holder only weakly, so a pending load does not keep the view
        // alive.
        val weakRefH: WeakReference<ItemAdapter.TileViewHolder?> = WeakReference(holder)
        val job = component.launch {
            val icon = withContext(Dispatchers.IO) {
                iconCache.loader.load(this@LauncherIcon.icon.name)
            }
            // If the job was cancelled while loading, the result is not cached or shown.
            if (icon != null && isActive) {
                iconCache.put(this@LauncherIcon.icon.name, icon)
                val h = weakRefH.get() as IconViewHolder?
                if (h != null) {
                    h.setIconDrawable(icon)
                }
            }
        }
        // The job is handed to the holder.
        holder.setPendingJob(job)
    }

    override fun onClick(holder: ItemAdapter.TileViewHolder, view: View) {
        iconCache.onIconClick(IconSelection(iconCache.iconPack(), icon))
    }

    fun onViewRecycled(vh: ItemAdapter.TileViewHolder, view: View) {
        // The cached drawable for this icon is dropped once its view is recycled.
        iconCache.invalidate(icon)
    }
}

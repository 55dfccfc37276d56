package app.purchase

import android.view.View
import dralalio.launcher.core.AppComponent
import dralalio.launcher.icon.IconEntry
import dralalio.launcher.util.LazyUtil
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
            // wasLower marks a word start, where the next letter is upper-cased; "app_name" gives
            // "App Name".
            var wasLower = true
            var wasDigit = false
            for (i in text.indices) {
                var c = text[i]
                val isDigit = Character.isDigit(c)
                if (isDigit) {
                    // A digit right after a letter emits one space; wasDigit is never cleared, so
                    // later digits emit none.
                    if (!wasLower && !wasDigit) {
                        sb.append(' ')
                    }
                    wasDigit = true
                    continue
                }
                if (c == '_') {
                    // Runs of underscores collapse to a single space, and leading underscores add
                    // none.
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

    private val label by LazyUtil.lazy {
        toReadable(icon.rawLabel).toString()
    }

    override fun onBindViewHolderInternal(vh: TileAdapter.TileViewHolder) {
        // Any other holder type fails here with IllegalArgumentException.
        require(vh is IconViewHolder)

        val cached = iconCache[icon.name]
        val holder = vh as IconViewHolder
        holder.headerTextView.text = label

        if (holder.isIconSet(cached)) {
            // cached item
            return
        }

        // Weak, so the pending load does not keep the holder alive.
        val weakRefH: WeakReference<TileAdapter.TileViewHolder?> = WeakReference(holder)
        val job = appComponent.launch {
            val icon = withContext(Dispatchers.IO) {
                iconCache.loader.load(this@LauncherIcon.icon.name)
            }
            // A cancelled job or a null result leaves cache and holder untouched.
            if (icon != null && isActive) {
                iconCache.put(this@LauncherIcon.icon.name, icon)
                val h = weakRefH.get() as IconViewHolder?
                if (h != null) {
                    h.setIconDrawable(icon)
                }
            }
        }
        holder.pendingJob = job
    }

    override fun onViewRecycled(vh: TileAdapter.TileViewHolder, view: View) {
        super.onViewRecycled(vh, view)
        iconCache.invalidate(icon)
    }
}

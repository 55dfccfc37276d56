/*
 * List item for one installed app. The label is loaded once at construction, then normalized into
 * the title that also names the item's category. Binding shows the label at once and loads the
 * icon on the IO dispatcher in a coroutine launched from the component. The holder is reached
 * through a weak reference, and the job is handed to the holder through setPendingJob.
 */
package app.purchase

import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import dralalio.launcher.core.AppComponent
import dralalio.launcher.scrollbar.ItemCategory
import dralalio.launcher.scrollbar.TitledCategory
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class ShortcutPreviewHeaderHSI(
    launcher: AppComponent,
    private val packageManager: PackageManager,
    private val appInfo: ApplicationInfo,
    normalizer: TextNormalizer
) : ListItem(launcher, 24) {

    private val label: CharSequence
    val title: String

    override val category: ItemCategory
    private val launcher get() = component

    fun getAppPackageName(): String = appInfo.packageName

    /**
     * Loads on the calling thread, unlike the background load in bind.
     */
    fun getAppIcon(): android.graphics.drawable.Drawable = appInfo.loadIcon(packageManager)

    init {
        label = appInfo.loadLabel(packageManager)
        title = normalizer.normalize(label)
        category = TitledCategory(title)
    }

    override fun bind(holder: ItemAdapter.TileViewHolder) {
        // Throws ClassCastException if the adapter passes any other holder type.
        holder as IconViewHolder

        // Weak, so the running coroutine does not keep the holder reachable.
        val holderRef = WeakReference(holder)
        holder.headerTextView.text = label
        val job = launcher.launch {
            val icon = withContext(Dispatchers.IO) {
                appInfo.loadIcon(packageManager)
            }

            // Skip updating the holder if this job was cancelled meanwhile
            if (!isActive) return@launch
            holderRef.get()?.setIconDrawable(icon)
        }

        holder.setPendingJob(job)
    }
}

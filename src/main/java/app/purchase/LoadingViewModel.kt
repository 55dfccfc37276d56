/*
 * Holds the first-start progress and the indexed app list as LiveData. showApps sets values
 * through .value, so it must run on the main thread. It marks progress as complete, publishes the
 * list, then reports every app to the store as added, with nothing changed or removed.
 */
package app.purchase

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import dralalio.launcher.savesystem.SaveStore
import dralalio.launcher.util.AppIconCache

/**
 * First-start progress (0..1) and the apps once indexed; showing them tells the store's listeners
 * (the home list) that every app was added.
 */
class LoadingViewModel(private val store: SaveStore) : ViewModel() {
    private val progress = MutableLiveData(0f)
    val apps = MutableLiveData<List<ItemInfo>>()

    fun loadingProgress(): MutableLiveData<Float> = progress

    fun showApps(apps: List<ItemInfo>, iconCache: AppIconCache) {
        progress.value = 1f
        this.apps.value = apps
        store.onChanged(apps, emptyList(), emptyList())
    }
}

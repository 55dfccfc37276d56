/*
 * Keeps at most one active NavigationItem in a MutableLiveData and mirrors it into every
 * DialogHost registered through observeActiveDialog. Callers change it with show, plusAssign or
 * replaceActiveDialog, and clear it with the dismiss variants. The outgoing item's onReset runs
 * before it is replaced or cleared. Each change reaches the host observers, which attach a new
 * presenter through attachDialog, keep the current one, or dismiss it. LiveData's setValue must be
 * called on the main thread.
 */
package dralalio.launcher.dialog

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.OnLifecycleEvent

class DialogManager : LifecycleObserver {
    private val activeDialogData = MutableLiveData<NavigationItem?>()

    private fun attachDialog(host: DialogHost, dialog: NavigationItem) {
        val dialogSection = dialog.section
        val hostSection = host.section
        // This throws IllegalArgumentException for a host whose section is NONE.
        require(hostSection != NavigationSection.NONE)
        // A dialog already bound to a different section is left alone
        if (dialogSection != null && dialogSection != hostSection) return
        // Once bound, the item is skipped by hosts of any other section.
        dialog.section = hostSection
        // The presenter is built from the item and started right away.
        host.presenter = dialog.createContent(host)
        host.presenter?.onStart()
    }

    val hasActiveDialog: Boolean
        get() = activeDialog != null

    /**
     * The old item is reset first. Setting the value then notifies every started host.
     */
    fun replaceActiveDialog(dialog: NavigationItem) {
        activeDialogData.value?.onReset()
        activeDialogData.value = dialog
    }

    /**
     * Back only closes a cancelable dialog. It returns true when something was closed.
     */
    fun onBackPressed(): Boolean = dismissActive(true)

    /** Names the activity and other callers use for the calls above. */
    fun register(host: DialogHost) = observeActiveDialog(host)
    fun show(dialog: NavigationItem) = replaceActiveDialog(dialog)
    operator fun plusAssign(dialog: NavigationItem) = replaceActiveDialog(dialog)
    fun dismiss(dialog: NavigationItem?, onlyIfCancelable: Boolean) = dismissDialog(dialog, onlyIfCancelable)
    /**
     * This returns false when nothing is active, when a given dialog is not the active one, or
     * when onlyIfCancelable is set and the active item is not cancelable. For example,
     * dismissDialog(null, true) with a non-cancelable active item leaves it in place and returns
     * false.
     */
    fun dismissDialog(dialog: NavigationItem?, onlyIfCancelable: Boolean): Boolean {
        val activeItem = activeDialogData.value
        if (activeItem == null) {
            return false
        }
        if (dialog != null && dialog != activeItem) {
            return false
        }
        if (onlyIfCancelable && !activeItem.isCancelable) {
            return false
        }
        activeDialogData.value?.onReset()
        activeDialogData.value = null
        return true
    }

    fun observeActiveDialog(host: DialogHost) {
        // When the host is destroyed, its presenter is dismissed.
        host.lifecycle.addObserver(object : LifecycleObserver {
            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            fun onDestroyed() {
                host.presenter?.dismiss()
            }
        })
        activeDialogData.observe(host, object : Observer<NavigationItem?> {
            override fun onChanged(value: NavigationItem?) {
                when {
                    value != null -> {
                        val dialog = host.presenter
                        // A host below STARTED drops its presenter instead of showing the item.
                        if (!host.lifecycle.currentState.isAtLeast(
                                Lifecycle.State.STARTED
                            )
                        ) {
                            dialog?.dismiss()
                            host.presenter = null
                        } else when {
                            dialog == null -> {
                                attachDialog(host, value)
                            }
                            // A presenter built for another item is dismissed and replaced. One
                            // already built for this item only gets onDismissed.
                            dialog.args != value -> {
                                dialog.dismiss()
                                attachDialog(host, value)
                            }
                            else -> {
                                dialog.onDismissed()
                            }
                        }
                    }
                    else -> {
                        // A null value means no dialog is active, so the host's presenter is
                        // removed.
                        host.presenter?.dismiss()
                        host.presenter = null
                    }
                }
            }
        })
    }

    fun dismissIfCancelable() {
        // Only a full-screen active item is closed here. Passing false closes it even when it is
        // not cancelable.
        if (activeDialogData.value?.isFullScreen == true) dismissActive(false)
    }

    val activeDialog: NavigationItem?
        get() = activeDialogData.value

    fun dismissActive(onlyIfCancelable: Boolean): Boolean = dismissDialog(null, onlyIfCancelable)
}

/** The host's presenter through its accessors. */
private var DialogHost.presenter: BaseDialog<out NavigationItem>?
    get() = getPresenter()
    set(value) = setPresenter(value)

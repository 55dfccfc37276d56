/*
 * Links the home activity to the rest of the app: events posted or queued here reach handleEvent
 * once a HomeActivity calls observeHomeActivity. postEvent sends one event at a time, with an
 * optional value kept in a shared field. queueEvent gathers value-less events into one set, which
 * is replayed and cleared when the activity's lifecycle lets LiveData deliver. Tick and
 * activity-result listeners are plain lists called in order, and runWithActivity hands callbacks
 * to an activity passed to registerActivity.
 */
package app.purchase

import android.app.Activity
import android.content.Intent
import android.graphics.Point
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.R
import dralalio.launcher.purchase.ui.PurchaseProActivity
import dralalio.launcher.settings.SettingsActivity
import dralalio.launcher.stream.NiagaraStreamActivity
import dralalio.launcher.ui.HomeActivity
import dralalio.launcher.util.CallbackRegistry
import dralalio.launcher.util.ConsumerResultHolder
import dralalio.launcher.util.LauncherActions
import dralalio.launcher.util.SwitchCaseException
import dralalio.launcher.util.UpdateAllTask
import java.util.LinkedHashSet

/**
 * The MutableLiveData values here are set with setValue, which must run on the main thread.
 */
class EventBus {

    /**
     * notifyTick calls onTick and resetTickListeners calls onReset.
     */
    interface TickListener {
        fun onTick(timeMillis: Long)
        fun onReset()
    }

    interface ActivityEventListener {
        fun onActivityResultListener(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?): Boolean
        fun onPermissionResult(activity: Activity, requestCode: Int, permission: String, isGranted: Boolean): Boolean
    }

    /**
     * Holds one event at a time; its extra value travels separately in pendingValue.
     */
    private val dispatcher = ConsumerResultHolder<HomeEvent>()
    /**
     * Set just before dispatcher.send and reset to null once the observer has handled the event,
     * so the handler only sees the value from the latest postEvent call.
     */
    private var pendingValue: Any? = null

    /**
     * A LinkedHashSet keeps the order events were queued and drops repeats, so SCROLL_TO_TOP
     * queued twice before delivery runs once.
     */
    private val pendingEvents = MutableLiveData<LinkedHashSet<HomeEvent>>(LinkedHashSet(2))

    /**
     * addTickListener keeps this list free of duplicates; removal is by equality.
     */
    private val tickListeners = mutableListOf<TickListener>()
    private val activityListeners = mutableListOf<ActivityEventListener>()

    private val eventSignal = MutableLiveData<Boolean>()
    /**
     * Starts false, and isEnabled also reads false if the value is ever null.
     */
    private val enabledState = MutableLiveData(false)
    private val activityCallbacks = CallbackRegistry<(Activity) -> Unit>()

    fun getEnabledState(): MutableLiveData<Boolean> = enabledState

    val isEnabled: Boolean
        get() = enabledState.value ?: false

    fun setEnabled(enabled: Boolean) {
        enabledState.value = enabled
    }

    /**
     * pendingValue is a single field for all posts, so it is written before send for the observer
     * to read.
     */
    fun postEvent(event: HomeEvent, value: Any? = null) {
        pendingValue = value
        dispatcher.send(event)
    }

    /**
     * Goes through the queue, so it carries no value and repeated requests merge.
     */
    fun scrollToTop() = queueEvent(HomeEvent.SCROLL_TO_TOP)

    /** True while a home activity observing this bus is started. */
    fun isShowing(): Boolean = dispatcher.hasActiveObservers()

    /** A return to the root screen waiting for home to resume (ScreenNavigator.refresh). */
    var pendingBack = false

    /** Drops the events queued for the next delivery, and a pending return to the root screen. */
    fun clearPending() {
        // Clears the set in place, keeping the instance that queueEvent and the observer share.
        pendingEvents.value?.clear()
        pendingBack = false
    }

    fun getEventSignal(): MutableLiveData<Boolean> = eventSignal

    /**
     * Every listener is called; the Boolean each returns is ignored here.
     */
    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        for (listener in activityListeners) {
            listener.onActivityResultListener(activity, requestCode, resultCode, data)
        }
    }

    fun notifyTick(timeMillis: Long) {
        // Listeners must not add or remove themselves inside onTick, because the list is iterated
        // directly.
        for (listener in tickListeners) {
            listener.onTick(timeMillis)
        }
    }

    /**
     * Reaches activities through the observers that registerActivity adds.
     */
    fun runWithActivity(callback: (Activity) -> Unit) {
        activityCallbacks.send(callback)
    }

    fun onRequestPermissionsResult(activity: Activity, requestCode: Int, permission: String, understoodOrGranted: Boolean) {
        for (listener in activityListeners) {
            listener.onPermissionResult(activity, requestCode, permission, understoodOrGranted)
        }
    }

    /**
     * Queued, so several requests made before delivery recreate the activity once.
     */
    fun requestRecreate() = queueEvent(HomeEvent.RECREATE_HOME_ACTIVITY)

    fun observeHomeActivity(activity: HomeActivity) {
        dispatcher.observe(activity, object : Observer<HomeEvent> {
            override fun onChanged(value: HomeEvent) {
                // The value is read before it is cleared; clearing after handling keeps a stale
                // value from reaching a later event that was posted without one.
                handleEvent(activity, value, pendingValue)
                pendingValue = null
            }
        })

        // LiveData delivers the current set when the activity becomes started, so events queued
        // while it was stopped run then; the observer is removed when the activity is destroyed.
        pendingEvents
            .observe(
                activity,
                object : Observer<LinkedHashSet<HomeEvent>> {
                    override fun onChanged(value: LinkedHashSet<HomeEvent>) {
                        dispatchPending(value)
                    }

                    fun dispatchPending(events: LinkedHashSet<HomeEvent>) {
                        // Events run in the order they were queued, each with a null value.
                        for (event in events) {
                            handleEvent(activity, event, null)
                        }
                        // Clearing the same set instance that queueEvent adds to lets events
                        // queued while no activity observes pile up and be delivered together
                        // later.
                        events.clear()
                    }
                }
            )
    }

    /**
     * Cases that need a value check its type first; events with no case fall through to the empty
     * else.
     */
    private fun handleEvent(activity: HomeActivity, event: HomeEvent, value: Any?) {
        when (event) {
            HomeEvent.REPLACE_HOMESCREEN_DOCK -> {
                activity.getDock().replace()
            }
            HomeEvent.DOCK_ENTER -> {
                activity.getDock().setEntered(true)
            }
            HomeEvent.DOCK_EXIT -> {
                activity.getDock().setEntered(false)
            }
            HomeEvent.ADAPTER_REQUEST_TOUCH_OFF_POINT -> {
                // Events whose value has the wrong type are ignored without error, here and in the
                // other value-based cases.
                if (value is RecyclerView.ViewHolder) {
                    activity.getDock().touchOff(value)
                }
            }
            HomeEvent.FINISH_AND_REMOVE_TASK -> activity.closeTask()
            HomeEvent.JUST_UN_ENTER_SELECTION_MODE -> activity
                .getSelectionMode()
                .unEnter()
            HomeEvent.JUST_EXIT_SELECTION_MODE -> activity
                .getSelectionMode()
                .exit(false)
            HomeEvent.JUST_UN_ENTER_SELECTION_MODE_AND_FINISH -> {
                activity.getSelectionMode().unEnterAndFinish()
            }
            HomeEvent.SCROLL_TO_TOP -> {
                activity
                    .getApp()
                    .getListScroller()
                    .scrollToTop(
                        activity.getSelectionMode()
                    )
            }
            HomeEvent.RECREATE_HOME_ACTIVITY -> activity.recreate()
            // The widget manager allots a widget id using this activity.
            HomeEvent.ALLOT_APPWIDGETID -> activity.getApp().getWidgetManager().allotWidgetId(activity)
            // The two style events differ only in returnAndSetInProgressBoolean.
            HomeEvent.CHANGE_HOMESCREEN_STYLE -> activity.changeHomescreenStyle(returnAndSetInProgressBoolean = false, overrideStartSettings = false)
            HomeEvent.REOPEN_CHANGE_HOMESCREEN_STYLE_IF_IN_PROGRESS -> activity.changeHomescreenStyle(returnAndSetInProgressBoolean = true, overrideStartSettings = false)
            HomeEvent.OPEN_NIAGARA_GAS -> {
                activity.startActivity(Intent(activity, NiagaraStreamActivity::class.java))
                // Called right after startActivity so that these animations apply to this
                // transition.
                activity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top)
            }
            HomeEvent.PERFORM_HOME_ACTION -> activity.performHomeAction()
            HomeEvent.SESAME_SHOW_INTEGRATION_DIALOG -> {
                // The launcher's own integration dialog (Sesame's bridge library is not here).
                activity.getApp().sesame.showIntegrationDialog(activity.getApp())
            }
            HomeEvent.UPDATE_ALL -> {
                // The task is only constructed here; nothing else is called on it.
                UpdateAllTask(
                    activity.getApp(),
                    activity,
                    activity.getUpdateTarget()
                )
            }
            // Only a Point value starts the window animation; any other value skips it.
            HomeEvent.SET_WINDOW_ANIMATIONS -> if (value is Point) {
                val rootViewToken = activity.getRootViewToken()
                // With no root view token, the window animation is skipped.
                if (rootViewToken != null) {
                    activity.getApp().getWindowAnimations().start(rootViewToken, value)
                }
            }
            // HomeActivity... should... not... care...
            HomeEvent.GRAVITY_HELP -> throw SwitchCaseException("Home activity should not get this callback")
            // Both gravity help events must be handled elsewhere; reaching HomeActivity with them
            // is treated as an error.
            HomeEvent.SHOW_NEW_GRAVITY_HELP -> throw SwitchCaseException("Home activity should not get this callback")
            // Each of the three dagger events calls the matching action with this activity.
            HomeEvent.DAGGER_FILTER -> activity
                .getApp()
                .getDaggerActions()
                .filter(activity)
            HomeEvent.DAGGER_PIN -> activity
                .getApp()
                .getDaggerActions()
                .pin(activity)
            HomeEvent.DAGGER_HIDE -> activity
                .getApp()
                .getDaggerActions()
                .hide(activity)
            HomeEvent.ADAPTER_REQUEST_TOGGLE -> if (value is BaseEntity) {
                LauncherActions.toggle(activity.getApp(), activity, value)
            }
            HomeEvent.UPDATE_CONTEXT_BAR -> {
                if (value is CharSequence) {
                    activity.getContextBar().update(value)
                }
            }
            HomeEvent.LAUNCH_ITEM_FROM_HOMESCREEN_TASK -> {
                if (value is LauncherItem) {
                    activity.getApp().getItemLauncher().launch(activity, value)
                }
            }
            // The safe call skips the click when no weather provider is set.
            HomeEvent.CALL_WEATHER_CLICK -> activity
                .getApp()
                .getWeatherManager()
                .weatherProvider?.openDarkSkyPage()
            HomeEvent.LEAVE_ACTIVITY -> LauncherActions.leaveActivity(activity)
            // Likewise, nothing happens when the navigator has no weather provider.
            HomeEvent.OPEN_LOCATION_CHOOSER -> activity.getApp().navigator.weatherProvider?.chooseLocation(activity)
            HomeEvent.LAUNCH_SETTINGS -> activity.startActivity(Intent(activity, SettingsActivity::class.java))
            HomeEvent.LAUNCH_PRO_UPGRADE -> activity.startActivity(Intent(activity, PurchaseProActivity::class.java))
            // Only a LauncherItem value starts shortcut creation.
            HomeEvent.CONFIGURE_SHORTCUT -> if (value is LauncherItem) activity.getApp().shortcutHandler.startCreateShortcut(activity, value)
            // Each post pushes a new CustomIconScreen for the ItemOp onto the app's back handler.
            HomeEvent.OPEN_CUSTOM_ICON_DIALOG -> if (value is ItemOp) activity.getApp().backHandler.push(CustomIconScreen(activity.getApp(), value))
            else -> {}
        }
    }

    /**
     * While no observer is active, the set keeps growing, with duplicates dropped, until delivery.
     */
    fun queueEvent(event: HomeEvent) {
        // If the LiveData holds no set, add is skipped and the set call passes null on to
        // observers.
        pendingEvents.value?.add(event)
        // The set is changed in place, so the same instance is set again to make observers run.
        pendingEvents.value = pendingEvents.value
    }

    fun addActivityListener(listener: ActivityEventListener) {
        // Adding a listener already in the list does nothing, so it is never called twice.
        if (listener !in activityListeners) {
            activityListeners.add(listener)
        }
    }

    /**
     * Removing a listener that is not in the list does nothing.
     */
    fun removeTickListener(listener: TickListener) {
        tickListeners.remove(listener)
    }

    /**
     * Each call creates a new observer object for the given activity.
     */
    fun registerActivity(activity: AppCompatActivity) {
        // Each posted callback runs with this activity while it is observing.
        activityCallbacks.observe(
            activity,
            ActivityCallbackObserver(
                activity
            )
        )
    }

    /**
     * setValue, so this must be called on the main thread.
     */
    fun setEventFlag(flag: Boolean) {
        eventSignal.value = flag
    }

    fun removeActivityListener(listener: ActivityEventListener) {
        activityListeners.remove(listener)
    }

    /**
     * A listener already in the list is not added again.
     */
    fun addTickListener(listener: TickListener) {
        if (listener !in tickListeners) {
            tickListeners.add(listener)
        }
    }

    /**
     * Calls onReset on every listener without removing any.
     */
    fun resetTickListeners() {
        for (listener in tickListeners) {
            listener.onReset()
        }
    }

    // Runs each posted callback with the observing activity.
    private class ActivityCallbackObserver<T>(
        private val owner: AppCompatActivity
    ) : Observer<T> {

        override fun onChanged(value: T) {
            // The cast holds because runWithActivity only sends (Activity) -> Unit callbacks.
            @Suppress("UNCHECKED_CAST")
            deliver(
                value as (Activity) -> Unit
            )
        }

        fun deliver(callback: (Activity) -> Unit) {
            callback.invoke(owner)
        }
    }
}

/*
 * Holds the home screen's tips. TipRegistry maps each tip type to a TipRequest, in registration
 * order, and asks that request's TipObserver whether the tip should show and how to build its row.
 * Whenever a tip appears or disappears, the registered ItemListeners are told. A listener added
 * late is first sent every tip that is already active.
 */
package app.purchase

import dralalio.launcher.core.AppComponent

/** The tips the home screen can show. */
enum class TipType {
    HOME, FAVORITES, UPDATE_LAUNCHER, WEATHER, MUSIC, MOST_USED_EXPLANATION, MEDIA_EXPLANATION,
    SESAME_PERMISSION_PROMPT, SESAME_PRO_PROMOTION, PRO_ONBOARDING_CALENDAR,
}

/** Decides whether a tip of a type shows, and builds its row. */
interface TipObserver {
    fun shouldShowTip(type: TipType): Boolean

    /**
     * By default it builds no row, so buildTip returns null unless an observer overrides this.
     */
    fun buildTip(builder: Tip.Builder): Tip? = null
}

/** A registered tip: its type and the observer that decides and builds it. */
class TipRequest(val tipType: TipType, val observer: TipObserver) {
    fun getType(): TipType = tipType
}

/**
 * The tips registered for the home screen. register asks the observer whether its tip shows now
 * and tells the listeners (the home screen) to add or remove it.
 */
class TipRegistry(private val host: AppComponent) {
    interface ItemListener {
        fun addTutorial(request: TipRequest)
        fun removeTutorial(request: TipRequest)
    }

    /**
     * A LinkedHashMap keeps getActive in the order the tips first became active.
     */
    private val active = LinkedHashMap<TipType, TipRequest>()
    private val listeners = ArrayList<ItemListener>()

    fun getActive(): List<TipRequest> = active.values.toList()

    fun addListener(listener: ItemListener) {
        // The same listener is never stored twice.
        if (listener !in listeners) listeners.add(listener)
        // Replays the current tips so that a newly added listener shows them too.
        active.values.forEach { listener.addTutorial(it) }
    }

    fun removeListener(listener: ItemListener) {
        listeners.remove(listener)
    }

    fun register(type: TipType, observer: TipObserver) {
        // Calling register again for a type that is already active and still shown changes
        // nothing, and the first observer stays in place.
        val show = observer.shouldShowTip(type)
        val current = active[type]
        if (show && current == null) {
            val request = TipRequest(type, observer)
            active[type] = request
            // The listeners are iterated over a copy, so a callback can add or remove listeners
            // without breaking this loop.
            listeners.toList().forEach { it.addTutorial(request) }
        } else if (!show && current != null) {
            active.remove(type)
            // The removal is reported with the request that was stored earlier, not with a new
            // one.
            listeners.toList().forEach { it.removeTutorial(current) }
        }
    }

    /** After a tip's button: the observer is asked again, so a tip whose action is done goes away. */
    fun record(type: TipType, observer: TipObserver) = register(type, observer)

    /** The row of a registered tip, or null when its observer builds none. */
    fun buildTip(request: TipRequest): Tip? = request.observer.buildTip(Tip.Builder(host, request))
}

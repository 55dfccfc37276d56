/*
 * Keeps a battery percentage string up to date by listening for battery-change broadcasts and
 * tells info to refresh when the reported level moves. Registration is tracked by a flag, so
 * repeated register or unregister calls do nothing. onReset unregisters, the next onTick registers
 * again, and detach stops both the ticks and the broadcasts.
 */
package app.purchase

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import kotlin.math.roundToInt

class BatteryMonitor(private val info: AtAGlanceManager,
                     private val eventBus: EventBus,
                     private val context: Context) : BroadcastReceiver(), EventBus.TickListener {
    private val filter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
    private var registered = false

    init {
        eventBus.addTickListener(this)
        register()
    }

    private fun register() {
        if (!registered) {
            context.registerReceiver(this, filter)
            registered = true
        }
    }

    /**
     * The initial -1 differs from any non-negative level, so the first broadcast always yields a
     * status.
     */
    private var level = -1
    var status: BatteryStatus? = null
        private set

    private fun updateLevel(intent: Intent, notify: Boolean) {
        val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0)
        if (level == this.level) return
        this.level = level
        // The raw level is scaled to a percentage, with a scale of 100 when the extra is absent;
        // level 45 of scale 200 gives 22.5, rounded to "23%".
        val percent = (level * 100F / intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100))
                .roundToInt()
        status = BatteryStatus("$percent%")
        if (notify) {
            info.notifyChanged()
        }
    }

    private fun unregister() {
        if (registered) {
            context.unregisterReceiver(this)
            registered = false
        }
    }

    override fun onTick(millis: Long) {
        register()
    }

    override fun onReceive(context: Context?, intent: Intent) {
        updateLevel(intent, true)
    }

    fun detach() {
        eventBus.removeTickListener(this)
        unregister()
    }

    override fun onReset() {
        unregister()
    }

    data class BatteryStatus(val percentage: String)
}

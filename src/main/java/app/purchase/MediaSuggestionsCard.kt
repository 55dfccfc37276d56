/*
 * Decides whether the home screen shows music suggestions from the media feed, and pushes the
 * matching items to the home controller. Purchase-state and media changes go through
 * refreshMediaState, which sets hasMedia, registers or drops the broadcast receiver, and then
 * calls refreshVisibility. The receiver and updateAudioDevices keep the wired-headset and
 * Bluetooth flags current, and each real change re-runs refreshVisibility. Ticks retry registering
 * the receiver, and onReset unregisters it. The private extension functions at the end map the
 * names this card uses onto members of AppComponent and related types.
 */
package app.purchase

import android.bluetooth.BluetoothA2dp
import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioDeviceInfo
import android.media.AudioManager
import dralalio.launcher.R
import dralalio.launcher.core.AppComponent
import dralalio.launcher.util.FeatureFlags
import dralalio.launcher.util.MiscUtils
import dralalio.launcher.notification.NotificationListener
import dralalio.launcher.util.SwitchCaseException

class MediaSuggestionsCard(component: AppComponent, controller: HomeController) :
    HsiProvider(component, controller), PurchaseModel.StateListener, EventBus.TickListener {
    /**
     * The media feed of the component's feed manager; getItems, createItem and refreshVisibility
     * all read its items.
     */
    private val mediaRepo = component.suggestions().feedData()
    /**
     * Null when the feature flag is off, and then updateAudioDevices finds no output devices.
     */
    private val audioManager = (if (FeatureFlags.mediaSuggestions) component.context()
        .getSystemService(Context.AUDIO_SERVICE) as? AudioManager else null)
    private var shown = false
    /**
     * Read once at construction, and nothing in this class changes it later.
     */
    private var mediaEnabled = NotificationListener.isEnabled(component.context)
    private var headsetPlugged = false
    private var bluetoothConnected = false
    private var hasMedia = false
    /**
     * Guards both directions, because Android throws IllegalArgumentException when unregistering a
     * receiver that is not registered.
     */
    private var receiverRegistered = false
    private val headsetReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                BluetoothAdapter.ACTION_STATE_CHANGED -> {
                    // Only STATE_OFF clears the flag, and a missing extra defaults to STATE_ON,
                    // which is ignored; turning Bluetooth on waits for an A2DP connection event.
                    val state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON)
                    if (state == BluetoothAdapter.STATE_OFF) {
                        setBluetoothConnected(false)
                    }
                }
                BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED -> {
                    val state =
                        intent.getIntExtra(BluetoothA2dp.EXTRA_STATE, BluetoothA2dp.STATE_DISCONNECTED)
                    val connected = state == BluetoothA2dp.STATE_CONNECTED
                    setBluetoothConnected(connected)
                }
                Intent.ACTION_HEADSET_PLUG -> {
                    // The plug broadcast uses 0 for unplugged and 1 for plugged; any other value,
                    // including the -1 for a missing extra, is reported as an error.
                    when (val state = intent.getIntExtra("state", -1)) {
                        0, 1 -> {
                            setHeadsetPlugged(state == 1)
                        }
                        else -> MiscUtils.reportError(SwitchCaseException(state))
                    }
                }
                else -> MiscUtils.reportError(SwitchCaseException(intent.action))
            }
        }
    }

    /**
     * Subscribes to purchase-state changes and ticks at construction; nothing in this class
     * unsubscribes.
     */
    init {
        component.purchaseModel().observe(this)
        component.eventBus.addTickListener(this)
    }

    override fun getItems(): List<BaseEntity> {
        return if (shown) mediaRepo.getItems() else emptyList()
    }

    /**
     * The entity's index in the feed list becomes the item's position, so the third feed item gets
     * 2; a hidden card or an unknown entity gives null.
     */
    override fun createItem(entity: BaseEntity): ImageItem? {
        if (shown) {
            val i = mediaRepo.getItems().indexOf(entity)
            if (i >= 0) {
                return ImageDrawableItem(
                    component(),
                    WidgetType.MUSIC,
                    i,
                    R.drawable.ic_outline_music_note_on_wallpaper_24px,
                    entity
                )
            }
        }
        return null
    }

    private fun unregisterReceiver() {
        if (!receiverRegistered) {
            return
        }
        component().context().unregisterReceiver(headsetReceiver)
        receiverRegistered = false
    }

    private fun registerReceiver() {
        // Registers only while media is available, so the receiver runs only when the card can be
        // shown.
        if (receiverRegistered || !hasMedia) {
            return
        }
        // Reads the current outputs first, so the flags start from the devices already connected
        // rather than waiting for a broadcast.
        updateAudioDevices()
        val filter = IntentFilter()
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
        filter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)
        filter.addAction(Intent.ACTION_HEADSET_PLUG)
        component().context().registerReceiver(headsetReceiver, filter)
        receiverRegistered = true
    }

    /**
     * The next onTick registers the receiver again if hasMedia is still true.
     */
    override fun onReset() {
        unregisterReceiver()
    }

    override fun onTick(tick: Long) {
        registerReceiver()
    }

    fun handleState(state: Int) {
        // Only state 1 triggers a refresh; all other values are ignored.
        if (state != 1) {
            return
        }
        refreshMediaState()
    }

    /**
     * The event's contents are not read, so any state change re-evaluates the media state.
     */
    override fun onStateChanged(event: PurchaseModel.WeatherEvent) {
        refreshMediaState()
    }

    private fun setHeadsetPlugged(plugged: Boolean) {
        // Only a real change re-runs refreshVisibility, so repeated broadcasts cost nothing.
        if (headsetPlugged != plugged) {
            headsetPlugged = plugged
            refreshVisibility()
        }
    }

    private fun setBluetoothConnected(connected: Boolean) {
        if (bluetoothConnected != connected) {
            bluetoothConnected = connected
            refreshVisibility()
        }
    }

    fun refreshVisibility() {
        // For example, hasMedia true with no headset, no Bluetooth and mediaEnabled false gives
        // hidden; plugging a headset makes it visible.
        val visible = hasMedia && (bluetoothConnected || headsetPlugged || mediaEnabled)
        // Returning early keeps the controller from getting the same list again and keeps the tip
        // from repeating.
        if (shown == visible) {
            return
        }
        shown = visible
        if (visible) {
            // The tip is offered on every change from hidden to visible while this key is true; it
            // defaults to true, and this class never writes it.
            if (component().preferences().getBoolean("dralalio.launcher.key.SHOW_MEDIA_TUTORIAL", true)) {
                component().themes.showTip(TipType.MEDIA_EXPLANATION)
            }
        }
        controller().setHsiItems(if (visible) mediaRepo.getItems() else emptyList())
    }

    private fun refreshMediaState() {
        val preferences = component().preferences()
        val key = "dralalio.launcher.key.MEDIA_SUGGESTIONS_SET"
        if (
                !preferences.getBoolean(key, false) &&
                component().purchaseModel().state.isSubscribed()) {
            // Seed the feed once with the highest-priority item carrying flag 0x10
            val ops = component().itemOps().all()
            val suggestion =
                    ops
                            .asSequence()
                            .filter { (it.flags() and 0x10L) == 16L }
                            .maxByOrNull { it.priority() }
            // The key is written before the null check, so seeding is tried only once, even when
            // no operation matches.
            component().preferences().edit().putBoolean(key, true).apply()
            if (suggestion != null) {
                mediaRepo.addItem(suggestion)
            }
        }
        // Needs both a non-empty feed and an active subscription; the receiver changes before
        // refreshVisibility runs, so its device flags are set first.
        val newValue: Boolean =
                mediaRepo.getItems().isNotEmpty() && component().purchaseModel().state.isSubscribed()
        if (hasMedia == newValue) {
            return
        }
        hasMedia = newValue
        if (newValue) {
            registerReceiver()
        } else {
            unregisterReceiver()
        }
        refreshVisibility()
    }

    fun onMediaStateChanged() {
        refreshMediaState()
    }

    private fun updateAudioDevices() {
        // These locals shadow the fields, so the flags are rebuilt from scratch and then passed
        // through the setters, which refresh only on a change.
        var headsetPlugged = false
        var bluetoothConnected = false
        if (FeatureFlags.mediaSuggestions && audioManager != null) {
            val devices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)
            if (devices != null) {
                for (device in devices) {
                    when (device.type) {
                        AudioDeviceInfo.TYPE_WIRED_HEADPHONES,
                        AudioDeviceInfo.TYPE_WIRED_HEADSET -> headsetPlugged = true
                        AudioDeviceInfo.TYPE_BLUETOOTH_A2DP -> bluetoothConnected = true
                    }
                }
            }
        }
        setHeadsetPlugged(headsetPlugged)
        setBluetoothConnected(bluetoothConnected)
        // With mediaEnabled set, visibility is re-checked even when neither device flag changed.
        if (mediaEnabled) {
            refreshVisibility()
        }
    }

    // The names this card uses for the launcher's parts.
    private fun AppComponent.suggestions() = this
    private fun AppComponent.feedData() = feedManager.media
    private fun FeedData.getItems() = items
    private fun FeedData.addItem(item: ItemInfo) = insertItem(item)
    private fun AppComponent.context() = context
    private fun AppComponent.purchaseModel() = purchaseModel
    private fun PurchaseModel.observe(listener: PurchaseModel.StateListener) = byTree(listener)
    private fun PurchaseModel.State.isSubscribed() = isSubscribed
    private fun AppComponent.preferences() = sharedPreferences
    /**
     * Keeps only the entries in saveStore that are ItemOp instances.
     */
    private fun AppComponent.itemOps() = saveStore.getAll().filterIsInstance<ItemOp>()
    private fun List<ItemOp>.all() = this
    private fun ItemOp.flags() = flags.toLong()
    private fun ItemOp.priority() = getPrimaryOrder()
    private fun LegacyTipManager.showTip(type: TipType) = component().tipRegistry.register(type, this)
    private fun HomeController.setHsiItems(items: List<ItemInfo>) = refreshHomeInfos(items)
    private fun MiscUtils.reportError(e: Throwable) = ErrorLog.log(e)
}


/*
 * Shows a media session as a home tile: it mirrors a MediaController's metadata and playback
 * state, sends play, pause and skip through its transport controls, and picks artwork from the
 * session bitmap, an icon loaded from the notification, or a placeholder tinted with wallpaper
 * colours. Changes arrive through the controller callback, the wallpaper colour observer and
 * onNotificationChanged, and may end in notifyHost, which asks the root screen to rebind the tile.
 * The init blocks register the callback and the observer, so unregister must be called when the
 * tile is dropped. WallpaperPalette wraps the colour LiveData, and ItemListener is the contract
 * the tile's row handling follows.
 */
package app.purchase

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.media.MediaDescription
import android.media.MediaMetadata
import android.media.session.MediaController
import android.media.session.PlaybackState
import android.view.View
import android.view.ViewConfiguration
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.dynamicanimation.animation.SpringForce
import androidx.lifecycle.Observer
import dralalio.launcher.R
import dralalio.launcher.core.AppComponent
import dralalio.launcher.notification.NotificationEntry
import dralalio.launcher.notification.NotificationManager.MediaControllerNotification
import dralalio.launcher.util.IntentUtils
import dralalio.launcher.util.LayoutUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MediaHSI(
    appComponent: AppComponent,
    mediaNotification: MediaControllerNotification,
) : BaseTile(appComponent, 6), ItemListener, Observer<ColorScheme> {
    private val controller: MediaController = mediaNotification.controller
    private val transportControls: MediaController.TransportControls =
        controller.transportControls

    /**
     * Replaced by onNotificationChanged; clicks, swipes and icon loading always use the current
     * entry.
     */
    private var notification: NotificationEntry = mediaNotification.notification
    private var description: MediaDescription? = controller.metadata?.description
    /**
     * When non-null, the session bitmap beats every other artwork source in bindArtwork and
     * onNotificationChanged.
     */
    private var iconDrawable: Drawable? = createIconFor(description)

    /**
     * The running load of the notification icon, cancelled when the notification changes.
     */
    private var applyJob: Job? = null
    private var artwork: Drawable? = null
    private var placeholderArtwork: Drawable? = null

    /**
     * Starts true, so the pause icon shows unless init finds a non-buffering state that says
     * otherwise.
     */
    private var playing: Boolean? = true

    /**
     * Negative, five times the minimum fling velocity; with a minimum of 50 px/s this is -250.
     */
    private val swipeVelocity = -ViewConfiguration.get(appComponent.context).scaledMinimumFlingVelocity * 5f
    /**
     * With a minimum fling of 50 px/s this gives -2.5, so the button dips slightly below full size
     * before springing back to 1.
     */
    private val scaleStep =
        -ViewConfiguration.get(appComponent.context).scaledMinimumFlingVelocity * SCALE_STEP_FACTOR

    private val pressSpring = SpringForce(1f).apply {
        setDampingRatio(0.6f)
        setStiffness(400f)
    }
    /**
     * Returns the row's translation to 0 after a skip kick.
     */
    private val releaseSpring = SpringForce(0f).apply {
        setDampingRatio(0.75f)
        setStiffness(200f)
    }

    override fun toString() = "AALuxRyTfOAmfV0HaoVaam6CzuU"

    /**
     * True while the notification's icon still has to be loaded; bindArtwork clears it after a
     * load so later binds reuse the stored artwork.
     */
    private var hasIcon: Boolean

    private val tileType = WidgetType.MUSIC_PLAYER

    override fun widgetType(): WidgetType = tileType

    /**
     * Stays 0 in this class; order() reports it.
     */
    private var position: Int = 0
    override fun order(): Int = position

    /**
     * Playback changes rebind with animation; metadata changes rebuild the icon from
     * controller.metadata, not the argument, and rebind without animation.
     */
    private val callback = object : MediaController.Callback() {
        override fun onPlaybackStateChanged(state: PlaybackState?) {
            if (state != null) {
                applyPlaybackState(state, true)
            }
        }

        override fun onMetadataChanged(metadata: MediaMetadata?) {
            description = controller.metadata?.description
            iconDrawable = createIconFor(description)
            notifyHost(false)
        }
    }

    init {
        controller.playbackState?.also { state ->
            applyPlaybackState(state, false)
        }
        // Paired with unregister; without that call the controller keeps this tile alive.
        controller.registerCallback(callback)
        appComponent.wallpaperPalette.register(this)
    }

    /**
     * Any state other than STATE_PLAYING, such as paused or stopped, counts as not playing.
     */
    private fun applyPlaybackState(state: PlaybackState, notify: Boolean) {
        val playbackState = state.state
        // Buffering keeps the current play/pause state
        if (playbackState != PlaybackState.STATE_BUFFERING) {
            updatePlaying(playbackState == PlaybackState.STATE_PLAYING, notify)
        }
    }

    /**
     * Each step returns as soon as one succeeds, so the launcher intent is only the last resort.
     */
    private fun openApp(view: View) {
        // Try the notification's own click handling first
        if (notification.handleClick(app, view)) return

        // Then the session activity
        if (IntentUtils.tryOpenSession(context, controller.sessionActivity, null, view)) return

        // Finally, launch by package name
        val launch = Intent(Intent.ACTION_MAIN)
            .addCategory(Intent.CATEGORY_LAUNCHER)
            .setPackage(controller.packageName)
        IntentUtils.startIntent(context, launch, view)
    }

    private fun updatePlaying(playing: Boolean, notify: Boolean) {
        // Only a real change rebinds, so repeated callbacks with the same state don't redraw the
        // tile.
        if (this.playing == null || this.playing != playing) {
            this.playing = playing
            if (notify) notifyHost(true)
        }
    }

    private fun notifyHost(animate: Boolean) {
        host.adapter.notifyTileChanged(this, animate)
    }

    override fun onBind(holder: ItemAdapter.TileViewHolder) {
        // Throws IllegalArgumentException for any other holder type.
        require(holder is MediaNotificationTile)
        holder.titleTextView.text = description?.title
        holder.contentTextView.text = description?.subtitle
        val btn = if (playing == true) holder.pauseIcon else holder.playIcon
        holder.playButton.setImageDrawable(btn)

        bindArtwork(holder)
    }

    /**
     * Order of sources: session bitmap, then a one-time notification icon load, then stored
     * artwork or the placeholder.
     */
    private fun bindArtwork(holder: MediaNotificationTile) {
        // 1. Best: embedded bitmap
        iconDrawable?.also { holder.setIconDrawable(it); return }
        // 2. Nothing to load: previously loaded artwork or the placeholder
        if (!hasIcon) {
            holder.setIconDrawable(artwork ?: placeholderDrawable())
            return
        }
        // 3. Load once, then iconDrawable (or loaded artwork) will win on any later bind
        applyJob = app.launch {
            // Captured so a notification swapped in mid-load doesn't change which entry is read.
            val entry = notification
            // Loads off the main thread on Dispatchers.Default, then resumes in app's scope.
            val loaded = withContext(Dispatchers.Default) { entry.loadIcon() }
            // A cancelled job writes nothing, so stale artwork can't overwrite a newer
            // notification's state.
            if (isActive) {
                artwork = loaded
                hasIcon = false
                applyJob = null
                holder.updateIconDrawable(iconDrawable ?: artwork ?: placeholderDrawable())
            }
        }.apply { holder.setPendingJob(this) }
    }

    /** Generic music note placeholder used when the media session has no artwork yet. */
    private fun placeholderDrawable(): Drawable {
        // Cached until onChanged clears it after a palette change.
        placeholderArtwork?.also { return it }
        // The !! throws if the resource can't be resolved.
        val note = context.getDrawable(R.drawable.ic_outline_music_note_24px)!!
        val colors = app.wallpaperPalette.colors
        return ScaledDrawable(note, colors.underneathWhiteText, colors.bodyTextColor, 0.5f)
            .also { placeholderArtwork = it }
    }

    override fun swipeDirections(): Int {
        var directions = 0
        // Non-dismissible notifications report 0, the same as the ItemListener default.
        if (notification.isDismissible) {
            directions = directions or 3
        }
        return directions
    }

    override fun onSwipe(topSpace: Int, bottomSpace: Int) {
        // Falls back to the base tile's swipe handling when the notification can't be cancelled.
        if (!notification.cancelNotification(app, false)) {
            super.onSwipe(topSpace, bottomSpace)
        }
    }


    fun unregister() {
        controller.unregisterCallback(callback)
        app.wallpaperPalette.unregister(this)
    }

    override fun onItemClick(holder: ItemAdapter.TileViewHolder, view: View) {
        when (view.id) {
            R.id.action_play -> {
                // Toggles from the local flag; the icon only changes once the session reports the
                // new state through the callback.
                if (playing == true) {
                    transportControls.pause()
                } else {
                    transportControls.play()
                }
                val scaleX = SpringAnimation(view, DynamicAnimation.SCALE_X)
                scaleX.setSpring(pressSpring)
                scaleX.setStartVelocity(scaleStep)
                scaleX.animateToFinalPosition(1f)
                val scaleY = SpringAnimation(view, DynamicAnimation.SCALE_Y)
                scaleY.setSpring(pressSpring)
                scaleY.setStartVelocity(scaleStep)
                scaleY.animateToFinalPosition(1f)
            }

            // Skips animate the whole row, not the tapped button.
            R.id.action_skip_next -> skipTrack(forward = true, view = holder.itemView)
            R.id.action_skip_prev -> skipTrack(forward = false, view = holder.itemView)

            else -> openApp(view)
        }
    }

    private fun skipTrack(forward: Boolean, view: View) {
        val isRtl = LayoutUtils.isRtl()
        // In right-to-left layouts the buttons swap meaning: forward=true with RTL gives
        // actionNext=false, so skipToPrevious runs and the row kicks with swipeVelocity (negative,
        // leftward); in LTR it skips next and kicks right with -swipeVelocity.
        val actionNext = forward xor isRtl
        val animVel = if (actionNext) -swipeVelocity else swipeVelocity
        if (actionNext) transportControls.skipToNext() else transportControls.skipToPrevious()
        val animation = SpringAnimation(view, DynamicAnimation.TRANSLATION_X)
        animation.setSpring(releaseSpring)
        animation.setStartVelocity(animVel)
        animation.animateToFinalPosition(0f)
    }

    /**
     * Null when there is no description or it carries no bitmap.
     */
    private fun createIconFor(description: MediaDescription?) =
        description?.iconBitmap?.let { BitmapDrawable(context.resources, it) }

    /**
     * Rebinds so the placeholder is redrawn in the new colours.
     */
    override fun onChanged(palette: ColorScheme) {
        placeholderArtwork = null // regenerate the colored placeholder on the next bind
        notifyHost(false)
    }

    fun onNotificationChanged(notification: NotificationEntry) {
        this.notification = notification
        // With a session bitmap present, neither the loaded icon nor hasIcon matters, so nothing
        // is cancelled or reloaded.
        if (iconDrawable != null) return // media session artwork always wins
        applyJob?.cancel()
        hasIcon = notification.showsIcon()
        // A fresh rebind starts a new load in bindArtwork; without an icon, old artwork is dropped
        // so the placeholder shows.
        if (hasIcon) {
            notifyHost(false)
        } else if (artwork != null) {
            // Loaded artwork is now stale; notifyHost will rebind and fall back to placeholder
            artwork = null
            notifyHost(false)
        }
    }

    init {
        // Runs after the first init block, in declaration order, and before any bind reads
        // hasIcon.
        hasIcon = notification.showsIcon()
    }

    /**
     * Only delegates to the base tile.
     */
    override fun onMetadataOnly(value: Int) {
        super.onMetadataOnly(value)
    }

    // The row's parts under the names this tile uses.
    override val type: WidgetType get() = widgetType()
    override val priority: Int get() = order()
    override fun bind(holder: ItemAdapter.TileViewHolder) = onBind(holder)
    override fun onClick(holder: ItemAdapter.TileViewHolder, view: View) = onItemClick(holder, view)
    /**
     * These are read from component on each access.
     */
    private val app get() = component
    private val context get() = component.context
    private val host get() = component.backHandler.getRootScreen()
    /**
     * Goes through the adapter's root screen to update this tile's row.
     */
    private fun ScreenNavigator.notifyTileChanged(tile: MediaHSI, animate: Boolean) = getRootScreen().updateMediaItem(tile, animate)
    /**
     * Builds a new wrapper on each access; it keeps only references to the manager and context.
     */
    private val AppComponent.wallpaperPalette get() = WallpaperPalette(wallpaperColors, context)
    private fun NotificationEntry.handleClick(app: AppComponent, view: View) = open(app, view)
    private fun NotificationEntry.loadIcon() = cardIcon
    private fun NotificationEntry.showsIcon() = notifiedFromCard
    private val NotificationEntry.isDismissible get() = isDismissible()
    private val MediaNotificationTile.titleTextView get() = headerTextView
    private fun MediaNotificationTile.updateIconDrawable(icon: Drawable) = applyIconDrawable(icon)

    companion object {
        private const val SCALE_STEP_FACTOR = 0.05f
    }
}

/** The wallpaper's colour scheme as tiles observe it. */
internal class WallpaperPalette(private val manager: WallpaperColorManager, private val context: android.content.Context) {
    /**
     * Falls back to the light scheme while the LiveData has no value yet.
     */
    val colors: ColorScheme get() = manager.getWallpaperState().value ?: ColorScheme.lightScheme(context)

    /**
     * observeForever ignores lifecycles, so the observer stays until unregister removes it.
     */
    fun register(observer: Observer<ColorScheme>) = manager.getWallpaperState().observeForever(observer)

    fun unregister(observer: Observer<ColorScheme>) = manager.getWallpaperState().removeObserver(observer)
}

/**
 * A home tile's own handling of its row: its place among the rows, binding, clicks, and what a
 * swipe does.
 */
interface ItemListener {
    fun widgetType(): WidgetType
    fun order(): Int
    fun onBind(holder: ItemAdapter.TileViewHolder)
    fun onItemClick(holder: ItemAdapter.TileViewHolder, view: View)
    /**
     * Defaults mean no swipe and no swipe action unless a tile overrides them.
     */
    fun swipeDirections(): Int = 0
    fun onSwipe(topSpace: Int, bottomSpace: Int) {}
    fun onMetadataOnly(value: Int) {}
}

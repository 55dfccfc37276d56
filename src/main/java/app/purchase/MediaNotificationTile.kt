/*
 * Builds a swipeable media-notification tile with text, themed play/pause icons and previous/next
 * buttons, passing each button to the tile callbacks. A main-thread handler drives a
 * self-repeating tick: scheduleTick calls updateTime and then posts tickRunnable, which calls
 * scheduleTick again.
 */
package app.purchase

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import dralalio.launcher.R
import dralalio.launcher.core.AppComponent

class MediaNotificationTile(
    app: AppComponent, callbacks: TileCallbacks, parent: ViewGroup
) : ItemAdapter.SwipeViewHolder(
    app,
    callbacks,
    LayoutInflater.from(parent.context).inflate(R.layout.tile_media_notification, parent, false),
    true,
    false
) {

  private val context: Context = itemView.context

  val contentTextView: TextView = itemView.findViewById(R.id.content_text_view)
  val playIcon = IconDrawable(context.getDrawable(R.drawable.ic_outline_play_circled_48dp)).apply {
    applyTheme(context)
  }
  val pauseIcon = IconDrawable(context.getDrawable(R.drawable.ic_outline_pause_circled_48dp)).apply {
    applyTheme(context)
  }
  val playButton = itemView.findViewById<ImageView>(R.id.action_play)
  private val prevButton = itemView.findViewById<ImageView>(R.id.action_skip_prev)
  private val nextButton = itemView.findViewById<ImageView>(R.id.action_skip_next)

  override fun isEndSwipeEnabled(): Boolean = true

  private val tickRunnable = Runnable { scheduleTick() }

  override fun toString(): String = "AALuxRyLevE4U1sIb5RB{${super.toString()}}"

  private val handler = Handler(Looper.getMainLooper())

  init {
    prevButton.setImageDrawable(
        IconDrawable(context.getDrawable(R.drawable.ic_outline_skip_next_24px)).apply {
          applyTheme(context)
          // Turns the view half a turn so the skip-next icon serves as the previous button.
          prevButton.rotation = 180f
        }
    )
    nextButton.setImageDrawable(
        IconDrawable(context.getDrawable(R.drawable.ic_outline_skip_next_24px)).apply {
          applyTheme(context)
        }
    )

    callbacks.onItemClick(this, playButton)
    callbacks.onItemClick(this, prevButton)
    callbacks.onItemClick(this, nextButton)
  }

  // Updates and posts the next tick at the start of the next whole second.
  private fun scheduleTick() {
    val now = SystemClock.uptimeMillis()
    val oneSecondMillis = 1000L
    // Rounds up to the next whole second, for example 12345 gives 13000; an exact 12000 also gives
    // 13000.
    val alignedTime = now + (oneSecondMillis - now % oneSecondMillis)
    updateTime()
    // postAtTime uses the uptime clock, so alignedTime matches SystemClock.uptimeMillis; ticks
    // keep repeating each second.
    handler.postAtTime(tickRunnable, alignedTime)
  }

  private fun updateTime() {
  }
}

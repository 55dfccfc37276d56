/*
 * Checks how NotificationListener hands notifications to a live HomeActivity. Message
 * notifications become cards in the launcher's notification store, and media-session notifications
 * become a MediaHSI tile whose buttons drive the session. Nothing is handed on once home stops.
 * The service is built when the test class is instantiated, but start must run before any post so
 * that the activity exists and the listener is connected. post calls onNotificationPosted directly
 * with a null ranking and never touches the shadow's active list, while idle advances the main
 * looper by 600 ms in six rounds.
 */
package dralalio.launcher.notification

import android.app.Notification
import android.content.Intent
import android.media.MediaMetadata
import android.media.session.MediaController
import android.media.session.PlaybackState
import android.os.Looper
import android.os.Process
import android.service.notification.StatusBarNotification
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import app.purchase.HsiItem
import app.purchase.MediaHSI
import app.purchase.NotificationAdapter
import app.purchase.WidgetType
import dralalio.launcher.R
import dralalio.launcher.mediaSessionToken
import dralalio.launcher.ui.HomeActivity
import dralalio.launcher.util.ComponentName2
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class NotificationsTest {
    private lateinit var controller: ActivityController<HomeActivity>
    /**
     * A getter, so it always reads the current controller's activity; using it before start throws
     * because controller is lateinit.
     */
    private val activity get() = controller.get()
    private val service = Robolectric.buildService(NotificationListener::class.java).create().get()
    /**
     * Default package for posts and the component under which cards are looked up.
     */
    private val app = ComponentName2("org.example.mail", "org.example.mail.MainActivity")

    private fun start() {
        controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
        service.onListenerConnected()
        idle()
    }

    @After
    fun disconnect() {
        service.onListenerDisconnected()
        NotificationListener.disable()
    }

    private fun idle() = repeat(6) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(20)
    }

    private fun post(id: Int, notification: Notification, pkg: String = app.packageName) = StatusBarNotification(
        pkg, pkg, id, null, Process.myUid(), 0, 0, notification, Process.myUserHandle(), System.currentTimeMillis(),
    ).also { service.onNotificationPosted(it, null) }

    private fun message(title: String, text: String) = Notification.Builder(activity, "chat")
        .setSmallIcon(android.R.drawable.ic_dialog_email).setContentTitle(title).setContentText(text).build()

    @Test
    fun postedNotificationBecomesACardWhileHomeIsShown() {
        start()
        val sbn = post(1, message("Anna", "See you at eight"))
        val cards = activity.launcher.notifications.loadEntries(app)
        assertEquals(1, cards.size)

        // Bound by hand with a plain FrameLayout as parent and position 0, independent of the home
        // list.
        val adapter = NotificationAdapter(activity.launcher, emptyList())
        adapter.setNotifications(cards)
        val holder = adapter.onCreateViewHolder(FrameLayout(activity), 0)
        adapter.onBindViewHolder(holder, 0)
        // The card's first line is the title; its text is precomputed and set when measured.
        assertEquals("Anna", holder.labelView.text.toString())
        assertEquals(View.VISIBLE, holder.textView.visibility)

        service.onNotificationRemoved(sbn, null)
        assertTrue(activity.launcher.notifications.loadEntries(app).isEmpty())

        // Once home stops, the service hands nothing on.
        controller.pause().stop()
        assertNull(NotificationListener.manager)
        post(2, message("Ben", "Late"))
        assertNull(activity.launcher.notifications.findActiveNotification(app))
    }

    @Test
    fun mediaSessionNotificationShowsTileWhoseButtonsControlTheSession() {
        start()
        // The device's session: its controller binder records the transport calls.
        val calls = ArrayList<String>()
        val token = mediaSessionToken { calls += it }
        val media = Notification.Builder(activity, "media").setSmallIcon(android.R.drawable.ic_media_play)
            .setStyle(Notification.MediaStyle().setMediaSession(token)).build()
        val sbn = post(7, media, "org.example.music")
        idle()

        val tile = activity.launcher.backHandler.getAdapter().getItems().filterIsInstance<MediaHSI>().single()
        // The tile keeps its controller in a private field named controller, so it is read by
        // reflection; renaming that field breaks this lookup.
        val session = MediaHSI::class.java.getDeclaredField("controller").apply { isAccessible = true }.get(tile) as MediaController
        val metadata = MediaMetadata.Builder().putString(MediaMetadata.METADATA_KEY_TITLE, "Song")
            .putString(MediaMetadata.METADATA_KEY_ARTIST, "Band").build()
        // The tile's labels update only once the shadow holds the metadata and the change
        // callbacks fire. The paused state makes the play button send play.
        shadowOf(session).setMetadata(metadata)
        shadowOf(session).executeOnMetadataChanged(metadata)
        shadowOf(session).executeOnPlaybackStateChanged(PlaybackState.Builder().setState(PlaybackState.STATE_PAUSED, 0, 1f).build())
        idle()
        assertEquals("Song", activity.findViewById<TextView>(R.id.header_text_view)!!.text.toString())
        assertEquals("Band", activity.findViewById<TextView>(R.id.content_text_view)!!.text.toString())

        calls.clear()
        activity.findViewById<View>(R.id.action_play)!!.performClick()
        // After play, the state is pushed to PLAYING by hand so that the same button's next click
        // sends pause; hence the expected order play, pause, next, previous.
        shadowOf(session).executeOnPlaybackStateChanged(PlaybackState.Builder().setState(PlaybackState.STATE_PLAYING, 0, 1f).build())
        idle()
        activity.findViewById<View>(R.id.action_play)!!.performClick()
        activity.findViewById<View>(R.id.action_skip_next)!!.performClick()
        activity.findViewById<View>(R.id.action_skip_prev)!!.performClick()
        assertEquals(listOf("play", "pause", "next", "previous"), calls)

        // The tile goes with its notification.
        service.onNotificationRemoved(sbn, null)
        idle()
        assertTrue(activity.launcher.backHandler.getAdapter().getItems().none { it is MediaHSI })
    }

    @Test
    fun mediaSuggestionsStayHiddenWithoutSubscription() {
        start()
        activity.sendBroadcast(Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1))
        idle()
        val rows = activity.launcher.backHandler.getAdapter().getItems()
        assertTrue(rows.isNotEmpty())
        assertTrue(rows.none { (it as? HsiItem)?.type == WidgetType.MUSIC })
    }
}

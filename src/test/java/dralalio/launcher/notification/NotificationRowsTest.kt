/*
 * Drives the home screen through Robolectric to check that posted notifications badge the app
 * rows, open an actions dialog with a quick reply, and become media tiles that can be swiped away
 * or hidden by a setting. start installs one app, builds HomeActivity, creates and connects the
 * NotificationListener, and waits until the first app index lands in saveStore; every test relies
 * on that order. post and remove act as the system does: they change the shadow's active list
 * before calling the listener, then idle so main-looper work and background results settle. Rows
 * are always found through the back handler's adapter list, and holders exist only for rows that
 * the RecyclerView has laid out.
 */
package dralalio.launcher.notification

import dralalio.launcher.touchScrollbar
import android.app.Notification
import android.app.PendingIntent
import android.app.RemoteInput
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Icon
import android.os.Looper
import android.os.Process
import android.os.SystemClock
import android.service.notification.StatusBarNotification
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import app.purchase.AppItem
import app.purchase.BadgedTile
import app.purchase.MediaHSI
import app.purchase.MediaNotificationTile
import app.purchase.feedProfileDao
import com.google.android.material.chip.Chip
import com.google.firebase.analytics.FirebaseAnalytics
import dralalio.launcher.R
import dralalio.launcher.core.AppComponent
import dralalio.launcher.core.LauncherApplication
import dralalio.launcher.installLauncherApp
import dralalio.launcher.mediaSessionToken
import dralalio.launcher.settings.click
import dralalio.launcher.settings.openSettings
import dralalio.launcher.ui.HomeActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

/** Notifications on the app rows, the actions dialog, quick reply and the media tile, from HomeActivity. */
@RunWith(RobolectricTestRunner::class)
class NotificationRowsTest {
    private val context = RuntimeEnvironment.getApplication()
    private lateinit var activity: HomeActivity
    private lateinit var app: AppComponent
    private lateinit var service: NotificationListener
    private val mail = "org.example.mail"

    @Before
    fun start() {
        installLauncherApp(context, mail, "Mail")
        // setup runs create, start and resume, so home is already showing when the listener is
        // created and connected below.
        activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        app = LauncherApplication[context]
        // Created once the app is installed: creating it runs the main looper, where the first start lists the apps.
        service = Robolectric.buildService(NotificationListener::class.java).create().get()
        service.onListenerConnected()
        // First start indexes the apps on a background thread.
        for (i in 0 until 150) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(100); if (app.saveStore.getAll().isNotEmpty()) break }
        // The wait loop above gives up after 150 rounds of about 100 ms, roughly 15 s, without
        // failing; this extra idle then drains what the indexed apps queued on the main looper.
        idle()
    }

    @After
    fun disconnect() {
        service.onListenerDisconnected()
        NotificationListener.disable()
    }

    /**
     * Each round moves the main looper's clock on by 100 ms and sleeps 30 ms so background threads
     * can post back; the default 8 rounds advance the clock by 800 ms.
     */
    private fun idle(rounds: Int = 8) = repeat(rounds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(30)
    }

    /** As the system posts: the notification joins the active ones, then the listener is told. */
    private fun post(id: Int, notification: Notification, pkg: String = mail) = StatusBarNotification(
        pkg, pkg, id, null, Process.myUid(), 0, 0, notification, Process.myUserHandle(), System.currentTimeMillis(),
    ).also {
        // The key is built from package, id and uid, so posting again with the same package and id
        // reuses it; the media repost test depends on this.
        shadowOf(service).addActiveNotification(it)
        service.onNotificationPosted(it, service.currentRanking)
        idle()
    }

    /**
     * Mirrors post in reverse: cancelNotification drops the key from the service, then the
     * listener is told of the removal and the looper idles.
     */
    private fun remove(sbn: StatusBarNotification) {
        service.cancelNotification(sbn.key)
        service.onNotificationRemoved(sbn, service.currentRanking)
        idle()
    }

    /**
     * Titles only: a card's text is measured through a precomputed-text future, whose paint check is
     * native code that Robolectric's legacy graphics leaves unanswered.
     */
    private fun builder(title: String) = Notification.Builder(activity, "chat")
        .setSmallIcon(android.R.drawable.ic_dialog_email).setContentTitle(title)

    /**
     * FLAG_MUTABLE lets the RemoteInput results be filled in when the reply is sent, and the
     * action string is what the reply test filters broadcasts by.
     */
    private val replyIntent = PendingIntent.getBroadcast(context, 0, Intent("org.example.mail.REPLY"), PendingIntent.FLAG_MUTABLE)

    /**
     * Posts id 1 with a Reply action whose RemoteInput uses the result key "text", and id 2 with
     * no actions, both under the mail package, so the dialog gets two cards but only one chip.
     */
    private fun postReplyAndPlain() {
        val reply = Notification.Action.Builder(Icon.createWithResource(context, android.R.drawable.ic_menu_send), "Reply", replyIntent)
            .addRemoteInput(RemoteInput.Builder("text").setLabel("Reply").build()).build()
        post(1, builder("Anna").addAction(reply).build())
        post(2, builder("Ben").build())
    }

    /**
     * Adapter positions index into this list, and findViewHolderForAdapterPosition uses the same
     * positions.
     */
    private fun rows() = app.backHandler.getAdapter().itemList
    /**
     * Returns a holder only for rows that are laid out, which is why mailRow scrolls before any
     * holder is fetched; the !! fails the test otherwise.
     */
    private fun holderOf(index: Int) = activity.recyclerView.findViewHolderForAdapterPosition(index)!!

    /**
     * Finds the mail app's row by package name, fails if there is none, and scrolls to it with two
     * short idles so its holder is bound.
     */
    private fun mailRow(): Int {
        val index = rows().indexOfFirst { it is AppItem && it.info.getRepository().packageName == mail }
        assertTrue(index >= 0)
        activity.recyclerView.scrollToPosition(index)
        idle(2)
        return index
    }

    /**
     * Brings up the list that holds the app rows before any of them is looked up.
     */
    private fun openAllApps() {
        activity.touchScrollbar()
        idle()
    }

    /**
     * The badge opens the dialog, not the row. The cast fails the test if the mail row has no
     * badge, which is the case until something is posted for mail.
     */
    private fun openDialog(): View {
        openAllApps()
        (holderOf(mailRow()) as BadgedTile).badgeView.performClick()
        idle()
        return activity.findViewById(R.id.action_root_view)
    }

    /**
     * Flattens the tree depth first, with each root before its children, so titles and chips can
     * be searched anywhere in the dialog.
     */
    private fun views(root: View): List<View> =
        listOf(root) + ((root as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    @Test
    fun appRowShowsItsBadgeWhileTheAppHasNotifications() {
        openAllApps()
        assertFalse(holderOf(mailRow()) is BadgedTile)
        val sbn = post(3, builder("Anna").build())
        val badged = holderOf(mailRow()) as BadgedTile
        assertEquals(View.VISIBLE, badged.badgeView.visibility)

        remove(sbn)
        assertFalse(holderOf(mailRow()) is BadgedTile)
    }

    @Test
    fun badgeOpensTheActionsDialogWithBothCardsAndTheirButtonsWhileTheRowOpensTheApp() {
        postReplyAndPlain()
        val dialog = openDialog()
        assertEquals(View.VISIBLE, dialog.visibility)
        val texts = views(dialog).filterIsInstance<TextView>().map { it.text.toString() }
        assertTrue(texts.containsAll(listOf("Anna", "Ben")))
        assertNotNull(views(dialog).filterIsInstance<Chip>().singleOrNull { it.text == "Reply" })

        // A tap beside the dialog closes it.
        dialog.findViewById<View>(R.id.dismiss_view).performClick()
        idle()
        assertNull(app.dialogManager.activeDialog)
        // With the dialog closed, the row tap starts the mail app, which shows up as the next
        // activity the shadow recorded.
        holderOf(mailRow()).itemView.performClick()
        assertEquals(mail, shadowOf(context).nextStartedActivity.component!!.packageName)
    }

    @Test
    fun replyChipOpensTheReplyBoxAndSendHandsTheTextToTheRemoteInput() {
        postReplyAndPlain()
        val dialog = openDialog()
        views(dialog).filterIsInstance<Chip>().single { it.text == "Reply" }.performClick()
        idle()
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.reply_group).visibility)

        // A lambda, so each call reads the broadcasts sent up to that moment.
        val sent = { shadowOf(context).broadcastIntents.filter { it.action == "org.example.mail.REPLY" } }
        val send = dialog.findViewById<View>(R.id.reply_button_send)
        send.performClick()
        idle()
        assertTrue(sent().isEmpty())
        dialog.findViewById<EditText>(R.id.reply_edit_text).setText("On my way")
        send.performClick()
        idle()
        assertEquals("On my way", RemoteInput.getResultsFromIntent(sent().single())!!.getCharSequence("text").toString())
        // The sent reply reaches analytics.
        assertTrue(FirebaseAnalytics.getInstance(context).events.last().startsWith("quick_reply_sent"))
    }

    /** A media notification with the device's session (its controller binder answers nothing). */
    private fun media(largeIcon: Bitmap? = null): Notification = Notification.Builder(activity, "media").setSmallIcon(android.R.drawable.ic_media_play)
        .setStyle(Notification.MediaStyle().setMediaSession(mediaSessionToken())).build().also { it.largeIcon = largeIcon }

    /**
     * Media tiles among the home rows; every test here expects at most one.
     */
    private fun tiles() = rows().filterIsInstance<MediaHSI>()

    @Test
    fun repostedMediaNotificationUpdatesTheSameTile() {
        post(7, media(), "org.example.music")
        val tile = tiles().single()
        post(7, media(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)), "org.example.music")
        idle()
        assertSame(tile, tiles().single())
        val holder = holderOf(rows().indexOf(tile)) as MediaNotificationTile
        assertTrue(holder.iconImageView.drawable is BitmapDrawable)
    }

    /** A finger put down on the left of row [index], drawn sideways across the list and lifted. */
    private fun swipe(index: Int) {
        val list = activity.recyclerView
        val row = holderOf(index).itemView
        val start = SystemClock.uptimeMillis()
        // Step n sits at 10% + 8n% of the list width and 16n ms after the down, so the ten moves
        // sweep from 10% to 90% of the width over 160 ms; y stays on the row's vertical middle.
        fun touch(action: Int, step: Int) =
            list.dispatchTouchEvent(MotionEvent.obtain(start, start + step * 16L, action, list.width * (0.1f + 0.08f * step), row.top + row.height / 2f, 0))
        touch(MotionEvent.ACTION_DOWN, 0)
        for (step in 1..10) touch(MotionEvent.ACTION_MOVE, step)
        touch(MotionEvent.ACTION_UP, 10)
        // Twenty idles advance 2 s of looper time so that any swipe or settle animation can
        // finish.
        idle(20)
    }

    @Test
    fun swipingTheMediaTileCancelsADismissibleNotificationButNotAnOngoingOne() {
        val ongoing = post(8, media().also { it.flags = it.flags or Notification.FLAG_ONGOING_EVENT }, "org.example.radio")
        swipe(rows().indexOf(tiles().single()))
        assertEquals(listOf(ongoing.key), service.activeNotifications.map { it.key })
        assertEquals(0f, holderOf(rows().indexOf(tiles().single())).itemView.translationX)
        remove(ongoing)

        val sbn = post(7, media(), "org.example.music")
        swipe(rows().indexOf(tiles().single()))
        assertTrue(service.activeNotifications.isEmpty())
        service.onNotificationRemoved(sbn, service.currentRanking)
        idle()
        assertTrue(tiles().isEmpty())
    }

    @Test
    fun mediaPlayerSettingHidesAndShowsTheTile() {
        post(7, media(), "org.example.music")
        assertEquals(1, tiles().size)
        val settings = openSettings()
        settings.click("Features")
        settings.click("At a glance")
        settings.click("Media player")
        idle()
        assertTrue(tiles().isEmpty())
        val analytics = FirebaseAnalytics.getInstance(context).userProperties
        assertEquals("false", analytics["hsi_highlighted"])
        settings.click("Media player")
        idle()
        assertEquals(1, tiles().size)
        assertEquals("true", analytics["hsi_highlighted"])
    }

    @Test
    fun mediaSuggestionsUseTheStoredMediaFeed() {
        val feed = app.feedManager.getSection(1)!!
        val item = app.saveStore.getAll().first()
        feed.updateItems(listOf(item))
        idle()
        val stored = runBlocking(Dispatchers.IO) { app.database.feedProfileDao().getFeedItemKeys(1, 0) }
        assertEquals(listOf(item.getRow()), stored)
    }
}

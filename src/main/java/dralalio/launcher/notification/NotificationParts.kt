/*
 * Turns a posted notification into what its card shows and sends: action chips from its own
 * actions or from links in its text, runs of one sender's messages, a reply that fills a
 * RemoteInput and fires the action's PendingIntent, and a time text that reports when it needs
 * redrawing. A reply chip goes through ReplyManager to the open actions dialog, and the typed text
 * returns through ReplyManager.sendReply to NotificationReply.sendReply.
 */
package dralalio.launcher.notification

import android.app.Notification
import android.app.PendingIntent
import android.app.Person
import android.app.RemoteInput
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.text.format.DateUtils
import android.util.Patterns
import androidx.core.app.Person as PersonCompat
import dralalio.launcher.core.AppComponent

/** An action chip of a notification card: its label, icon and the intent it sends. */
class NotificationAction(
    val text: CharSequence?,
    val icon: Drawable?,
    val pendingIntent: PendingIntent?,
    /** The notification's own action, null for actions found in the text. */
    val action: Notification.Action?,
) {
    /**
     * fromAction treats an empty title like a missing one and gives null; only fromSmart loads an
     * icon, which stays null when the action has none.
     */
    companion object {
        /** Null for an action without a label. */
        fun fromAction(action: Notification.Action): NotificationAction? =
            if (action.title.isNullOrEmpty()) null else NotificationAction(action.title, null, action.actionIntent, action)

        /** A smart action, shown with its icon. */
        fun fromSmart(action: Notification.Action, context: Context): NotificationAction =
            NotificationAction(action.title, action.getIcon()?.loadDrawable(context), action.actionIntent, action)
    }
}

/** One message of a messaging-style notification; a null sender is this device's user. */
class NotificationMessage(val text: CharSequence, val sender: PersonCompat?, val person: Person?) {
    /**
     * The key wins over the name; a null sender, the device's user, gives a null key, so all of
     * the user's own messages share one key.
     */
    val senderKey: CharSequence? get() = sender?.key ?: sender?.name

    companion object {
        /** Reads the bundles of Notification.EXTRA_MESSAGES (keys "text", "sender", "sender_person"). */
        fun fromBundleArray(bundles: Array<Parcelable>): List<NotificationMessage> = bundles.mapNotNull { bundle ->
            if (bundle !is Bundle) return@mapNotNull null
            // Entries that are not Bundles are dropped. The Person is read only from Android P on,
            // and when present it wins over the plain "sender" name, which otherwise becomes a
            // keyless compat person, so senderKey falls back to that name.
            val person = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) bundle.getParcelable<Person>("sender_person") else null
            val sender = person?.let { PersonCompat.fromAndroidPerson(it) }
                ?: bundle.getCharSequence("sender")?.let { PersonCompat.Builder().setName(it).build() }
            NotificationMessage(bundle.getCharSequence("text") ?: "", sender, person)
        }
    }
}

/** Consecutive messages of one sender. */
class MessageBucket(val senderKey: CharSequence?, first: NotificationMessage) {
    /**
     * Never empty, since it starts with the first message, so sender's first() cannot throw.
     */
    val messages = mutableListOf(first)
    val sender: PersonCompat? get() = messages.first().sender

    fun add(message: NotificationMessage) {
        messages += message
    }

    /** The sender's picture; [color] is the card colour (the picture keeps its own). */
    fun getIcon(context: Context, color: Int): Drawable? =
        sender?.icon?.loadDrawable(context)
}

/**
 * The reply action of a notification: its remote input and the replies offered as chips. Sending
 * fills the remote input with the text and sends the action's intent.
 */
class NotificationReply(
    val entry: NotificationInfo,
    val action: NotificationAction,
    val rawAction: Notification.Action,
    val pendingIntent: PendingIntent,
    val remoteInput: RemoteInput,
    val choices: List<CharSequence>,
) {
    fun sendReply(appComponent: AppComponent, text: CharSequence): Boolean {
        val intent = Intent().addFlags(Intent.FLAG_RECEIVER_FOREGROUND)
        // The typed text goes into a results bundle under the remote input's result key, attached
        // to a fill-in intent that the system merges into the action's intent when sending.
        RemoteInput.addResultsToIntent(arrayOf(remoteInput), intent, Bundle().apply { putCharSequence(remoteInput.resultKey, text) })
        return try {
            pendingIntent.send(appComponent.context, 0, intent)
            // Logged only once send has returned; a cancelled intent skips the log and yields
            // false.
            appComponent.eventLogger.logQuickReplySent(entry.getKey())
            true
        } catch (e: PendingIntent.CanceledException) {
            false
        }
    }
}

/** Sends the replies that cards' chips pick. */
class ReplyManager(private val appComponent: AppComponent) {
    /** A reply chip: the open actions dialog shows its reply box for [reply]; the text is typed there. */
    fun replyTo(reply: NotificationReply): Boolean =
        (appComponent.dialogManager.activeDialog as? app.purchase.ActionsDialogModel)?.postIfAbsent(reply) ?: false

    fun sendReply(reply: NotificationReply, text: CharSequence): Boolean = reply.sendReply(appComponent, text)
}

/** A notification's time as the card shows it ("5 min. ago"); it changes as time passes. */
class WhenFormatter(private val context: Context, private val time: Long) {
    /**
     * Last text handed out by text or format(); null until the first read, so shouldUpdate is true
     * until something was shown.
     */
    private var shown: String? = null

    /**
     * Reading this records the result as shown; shouldUpdate does not, so a caller must read the
     * text again after redrawing or every later check stays true.
     */
    val text: String
        get() = format(System.currentTimeMillis()).also { shown = it }

    /** The text for now ("in 3 days" for a time ahead). */
    fun format(): String = text

    /** True when the text at [now] differs from the one last shown. */
    fun shouldUpdate(now: Long): Boolean = format(now) != shown

    /**
     * Minute resolution: at 4 min. 50 s past the text reads "4 min. ago", and ten seconds later "5
     * min. ago", which is when shouldUpdate first turns true.
     */
    private fun format(now: Long): String =
        DateUtils.getRelativeTimeSpanString(time, now, DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE).toString()
}

/** Finds the links in a notification's text, each as an action that opens it. */
object NotificationLinks {
    fun findActions(text: CharSequence, time: Long, context: Context): List<NotificationAction> {
        val matcher = Patterns.WEB_URL.matcher(text)
        val actions = ArrayList<NotificationAction>()
        // At most two links per text: the loop stops once two actions exist, so a third URL never
        // becomes a chip.
        while (matcher.find() && actions.size < 2) {
            val url = matcher.group()
            // A match without "://" gets an https scheme so ACTION_VIEW has a full URI.
            val uri = Uri.parse(if (url.contains("://")) url else "https://$url")
            // time.toInt() plus the index gives each link of one notification its own request
            // code, so the second link's PendingIntent is not matched to the first's.
            val intent = PendingIntent.getActivity(context, time.toInt() + actions.size,
                Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), PendingIntent.FLAG_IMMUTABLE)
            actions += NotificationAction(uri.host ?: url, null, intent, null)
        }
        return actions
    }
}

/** Notification.largeIcon is the old Bitmap field; cards show it as a drawable like the Icon. */
fun android.graphics.Bitmap.loadDrawable(context: Context): Drawable =
    android.graphics.drawable.BitmapDrawable(context.resources, this)

/**
 * A notification as a row of the actions dialog: the posted entry, its built card state, and its
 * place among the app's notifications ([key] -1 for the one the quick reply follows).
 */
class NotificationChange(
    val core: AppComponent,
    val entry: NotificationInfo,
    val expandedContent: NotificationCardState,
    val key: Int,
    val isOldest: Boolean,
    val isNewest: Boolean,
) : app.purchase.AdapterItem

/** The posted notifications of one app. */
class ActiveNotifications(val entries: List<NotificationInfo>) {
    /** Builds the card states ahead of binding. */
    fun load() {
        entries.forEach { it.getCardState() }
    }
}

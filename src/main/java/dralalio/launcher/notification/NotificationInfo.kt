package dralalio.launcher.notification

import android.app.Notification
import android.app.Notification.PRIORITY_DEFAULT
import android.app.Notification.PRIORITY_HIGH
import android.app.Notification.PRIORITY_LOW
import android.app.Notification.PRIORITY_MAX
import android.app.Notification.PRIORITY_MIN
import android.app.NotificationManager.IMPORTANCE_DEFAULT
import android.app.NotificationManager.IMPORTANCE_HIGH
import android.app.NotificationManager.IMPORTANCE_LOW
import android.app.NotificationManager.IMPORTANCE_MIN
import android.app.Person
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.MetricAffectingSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.text.style.TextAppearanceSpan
import android.view.View
import androidx.core.app.Person as PersonCompat
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import androidx.core.text.PrecomputedTextCompat
import dralalio.launcher.R
import dralalio.launcher.core.AppComponent
import dralalio.launcher.imported.ColorUtil
import dralalio.launcher.util.ChipGroupPopulator
import dralalio.launcher.util.ComponentName2
import dralalio.launcher.util.FeatureFlags
import dralalio.launcher.util.IndexUtils
import dralalio.launcher.util.ThemeUtils
import dralalio.launcher.util.dimensionOf
import dralalio.launcher.util.resolveColorAttribute
import com.google.android.material.chip.Chip
import app.purchase.ErrorLog
import app.purchase.ItemInfo
import app.purchase.WallpaperColorManager
import app.purchase.getChildOrThrow
import java.util.Objects
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

/**
 * A notification object.
 */
class NotificationInfo(
        private val statusBarNotification: StatusBarNotification,
        private val context: Context,
        val canShowBadge: Boolean,
        private val matchesInterruptionFilter: Boolean,
        private val smartReplies: List<CharSequence>,
        private val smartActions: List<Notification.Action>,
        private val importance: Int,
        /**
         * Time used to order this notification.
         */
        var sortTime: Long,
        private val extraActions: Collection<NotificationAction>) {

    /**
     * Before O, a badge is always allowed. Before Q, smart suggestions are empty lists. A null
     * smart list from the ranking also becomes an empty list.
     */
    constructor(
            statusBarNotification: StatusBarNotification,
            context: Context,
            ranking: NotificationListenerService.Ranking,
            sortTime: Long = 0,
            extraActions: Collection<NotificationAction> = emptyList())
            : this(
            statusBarNotification,
            context,
            canShowBadge = if (FeatureFlags.isAtLeastO) ranking.canShowBadge() else true,
            matchesInterruptionFilter = ranking.matchesInterruptionFilter(),
            smartReplies = if (FeatureFlags.isAtLeastQ) ranking.smartReplies ?: emptyList() else emptyList(),
            smartActions = if (FeatureFlags.isAtLeastQ) ranking.smartActions ?: emptyList() else emptyList(),
            importance = if (FeatureFlags.isAtLeastO) {
                ranking.importance
            } else {
                // Before O there is no ranking importance, so the legacy priority is converted
                // with toImportance.
                toImportance(statusBarNotification.notification.priority)
            },
            sortTime = sortTime,
            extraActions = extraActions
    )

    /**
     * App info, for when APIs need it.
     */
    private val binder: ComponentName2 = ComponentName2(statusBarNotification)

    /**
     * Notification instance.
     */
    private val notification: Notification = statusBarNotification.notification

    /**
     * Extras found in the notification object.
     */
    private val extras: Bundle = this.notification.extras

    /**
     * App provided category for this notification.
     */
    private val category: String? = this.notification.category

    /**
     * App provided template for this notification's style.
     */
    private val template: String? = extras.getString(Notification.EXTRA_TEMPLATE)

    /**
     * Checks if this notification was part of a group summary.
     */
    private val groupSummary =
            this.notification.group != null && this.notification.flags and Notification.FLAG_GROUP_SUMMARY != 0

    /**
     * Checks if this notification is not sticky.
     */
    private val dismissible = this.notification.flags and Notification.FLAG_ONGOING_EVENT == 0

    /**
     * Cached notification header.
     */
    private val headerLazy = lazy { buildHeader() }

    /**
     * Cached state.
     */
    private val cachedState = AtomicReference<NotificationCardState>()

    /**
     * Whether this notification was expanded.
     */
    private var expanded: Boolean = false

    /**
     * Style rank: 0 for custom templates, 1 for simple, 2 for regular and 3 for messaging notifications.
     */
    private val styleType = computeStyleType()

    /**
     * Is messaging style notification. Needed for multiple checks.
     */
    private val isMessagingStyle: Boolean get() = styleType == 3

    /**
     * Is media / player / transport notification.
     */
    val isMediaStyle: Boolean by IndexUtils.unsynchronizedLazy {
        // Any one of these signals marks the notification as media, including a custom content
        // view.
        template == Notification.MediaStyle::class.java.name
                || category == Notification.CATEGORY_TRANSPORT
                || extras.get(Notification.EXTRA_MEDIA_SESSION) != null
                || extras.getBoolean(Notification.EXTRA_CONTAINS_CUSTOM_VIEW, false)
    }

    /**
     * Checks if this notification has a large icon.
     */
    val notifiedFromCard: Boolean
        get() = FeatureFlags.isAtLeastM && statusBarNotification.notification.largeIcon != null

    /**
     * Loads the large icon of this notification.
     */
    val cardIcon: Drawable?
        get() = if (FeatureFlags.isAtLeastM) {
            statusBarNotification.notification.largeIcon?.loadDrawable(context)
        } else {
            null
        }

    /**
     * Build a list of smart actions that should appear in the expanded state.
     */
    private fun buildActions(): MutableList<NotificationAction> {
        val actions = ArrayList<NotificationAction>()

        // Wearable actions.
        if (!FeatureFlags.isAtLeastN && extras.containsKey("android.wearable.EXTENSIONS")) {
            val wearableExtender = Notification.WearableExtender(statusBarNotification.notification)
            val rawWearableActions: List<Notification.Action>? = wearableExtender.actions

            if (rawWearableActions?.isNotEmpty() == true) {
                // Wearable actions are read only before N, and at most three are taken.
                for (index in 0 until rawWearableActions.size.coerceAtMost(3)) {
                    NotificationAction.fromAction(rawWearableActions[index])
                            ?.let(actions::add)
                }
            }
        }

        // Normal notification actions.
        if (actions.isEmpty() && this.notification.actions?.isNotEmpty() == true) {
            // Regular actions are used only when no wearable actions were added, and at most the
            // first three are taken. Actions that fromAction rejects still count toward those
            // three.
            val rawActions = this.notification.actions
            for (index in 0 until rawActions.size.coerceAtMost(3)) {
                NotificationAction.fromAction(rawActions[index])
                        ?.let(actions::add)
            }
        }

        // Smart actions.
        run {
            // Smart actions fill the list up to four entries, but never add more than two. With 3
            // regular actions, toCover is 1 and max is 1. With none, toCover is 4 and max is 2.
            val toCover = 4 - actions.size
            val max = toCover.coerceAtMost(2)

            if (max > 0 && smartActions.isNotEmpty() && FeatureFlags.isAtLeastQ) {
                for (index in 0 until smartActions.size.coerceAtMost(max)) {
                    NotificationAction.fromSmart(smartActions[index], context)
                            .let(actions::add)
                }
            }
        }

        // Other actions.
        if (extraActions.isNotEmpty()) {
            // Extra actions are added after the caps above, so they are not limited to four.
            actions.addAll(extraActions)
        }

        return actions
    }

    /**
     * Builds a conversation summary for the expanded state.
     */
    private fun buildMessagingSummary(): ConversationSummary? {
        // Get bundle with messages.
        val messages = notification.extras.getParcelableArray(Notification.EXTRA_MESSAGES) ?: return null
        val text = StringBuilder()

        // Process metadata.
        val group: Boolean = if (FeatureFlags.isAtLeastP) {
            // Before P there is no group flag, so the presence of a conversation title stands in
            // for it.
            extras.getBoolean(Notification.EXTRA_IS_GROUP_CONVERSATION, false)
        } else {
            extras.containsKey(Notification.EXTRA_CONVERSATION_TITLE)
        }

        // User of this device, used for messages without a sender.
        val selfUser = IndexUtils.unsynchronizedLazy {
            // The device user is resolved only when a message without a sender is reached. Before
            // P it is built from the self display name alone.
            if (FeatureFlags.isAtLeastP) {
                extras.getParcelable<Person>(Notification.EXTRA_MESSAGING_PERSON)
                        ?.let { PersonCompat.fromAndroidPerson(it) }
            } else {
                extras.getCharSequence(Notification.EXTRA_SELF_DISPLAY_NAME)?.let {
                    PersonCompat.Builder()
                            .setName(it)
                            .build()
                }
            }
        }

        val rawMessages = NotificationMessage.fromBundleArray(messages)
        // Maximum number of sender groups shown.
        val messageCount = 10

        // Bucket messages by sender.
        val senderMessages = splitMessages(rawMessages)
        // This is the index of the final bucket, used to leave out a trailing break.
        val lastSenderMessages = senderMessages.size - 1
        var iconLazy: Drawable? = null
        var title: CharSequence? = null

        // Process messages.
        if (senderMessages.size == 1 && !group) {
            // Single sender, bundled together.
            var index = 0
            val notificationMessage = senderMessages.single()
            val lines = StringBuilder()

            // Take the sender icon as the notification icon.
            if (FeatureFlags.isAtLeastP) {
                // Sender icons are read only on P and later. Earlier versions keep iconLazy null.
                iconLazy = notificationMessage.getIcon(context, getColor())
            }

            // Extract sender.
            title = (notificationMessage.sender ?: selfUser.value)?.name

            // Extract text.
            val lastLines = notificationMessage.messages.size - 1

            // Messages from the single sender are joined with newlines and have no trailing
            // newline.
            notificationMessage.messages.forEach {
                lines.append(it.text)

                if (index != lastLines) {
                    lines.append('\n')
                }

                index++
            }

            text.append(lines)
        } else {
            // Process multiple messages.
            val sb = SpannableStringBuilder()

            // Print the latest sender groups in chunks.
            for (senderMessagesIndex in senderMessages.size.minus(messageCount).coerceAtLeast(0) until senderMessages.size) {
                // Only the last ten sender buckets are shown. With 14 buckets, printing starts at
                // index 4. With fewer than ten, the start is clamped to 0.
                val bucket = senderMessages[senderMessagesIndex]

                // Messages without a sender come from this device's user.
                val safeSender = bucket.sender ?: selfUser.value

                // Append lines to the notification.
                if (appendLines(sb, safeSender, bucket)
                    // If print has occurred and this is not the last message, add a line feed between sender groups.
                    && senderMessagesIndex != lastSenderMessages) {
                    // No break follows the last bucket. A bucket that printed nothing adds no
                    // break either.
                    appendLineBreak(sb)
                }
            }

            if (group) {
                // Group, multiple messages.
                text.append(sb)
            } else {
                // Multiple messages.
                if (FeatureFlags.isAtLeastP) {
                    // The icon comes from the first bucket that has a sender, because sender-less
                    // buckets belong to the device user. On this path title stays null, so
                    // buildState falls back to other titles.
                    iconLazy = senderMessages.firstOrNull { it.sender != null }?.getIcon(context, getColor())
                }

                text.append(sb)
            }
        }

        return ConversationSummary(title, text, iconLazy)
    }

    /**
     * Decodes an unread conversation from a car notification.
     *
     * @param builder Builder to append text to.
     */
    private fun appendCarUnreadConversation(builder: SpannableStringBuilder): Boolean {
        val car = Notification.CarExtender(notification)
        // Returning false lets appendText fall back to the template text.
        val unread = car.unreadConversation ?: return false

        // Extract data.
        val participants = unread.participants
        val messages = unread.messages

        // Stop if the notification doesn't have messages or participants.
        if (participants.isNullOrEmpty() || messages.isNullOrEmpty()) {
            return false
        }

        // Print participants.
        val participantBuilder = StringBuilder()
        var index = 0

        participants.forEach {
            if (!it.isNullOrEmpty()) {
                participantBuilder.append(it)

                // The comma test uses the position in the full participant list. A separator
                // follows every non-empty participant except the last entry.
                if (index < unread.participants.size - 1) {
                    participantBuilder.append(", ")
                }
            }

            index++
        }

        // Append list of participants, if at least one was printed.
        if (participantBuilder.isNotEmpty()) {
            builder
                    .append(participantBuilder, styleSpanBold(), 0)
                    .append('\n')
        }

        // Append messages.
        index = 0

        messages.forEach {
            if (!it.isNullOrEmpty()) {
                // Each non-empty message before the last is preceded by a newline and followed by
                // a half-size newline. The last message is appended bare.
                if (index < messages.size - 1) {
                    builder.append('\n')
                }

                // Message.
                builder.append(it)

                if (index < messages.size - 1) {
                    builder.append("\n", separatorSpan(), 0)
                }
            }

            index++
        }

        appendSummaryText(builder)
        return true
    }

    /**
     * Appends a line break with padding.
     */
    private fun appendLineBreak(builder: SpannableStringBuilder) {
        // The first newline ends the line. The second newline is scaled to half size, which gives
        // a half-height blank line between blocks.
        builder
                .append('\n')
                .append("\n", separatorSpan(), 0)
    }

    /**
     * Appends the messages of one sender, preceded by the sender name.
     *
     * @return `true` if lines are appended, `false` if all messages are empty.
     */
    private fun appendLines(
            builder: SpannableStringBuilder,
            selfUser: PersonCompat?,
            messages: MessageBucket): Boolean {
        val lines = StringBuilder()
        var index = 0
        val lastMessage = messages.messages.size - 1
        var print = false

        // Build messages.
        messages.messages.forEach {
            val textString = it.text
            var skip = false

            // Empty messages are skipped. The sender name is written once, before the first
            // non-empty message. If every message is empty, nothing is appended and the method
            // returns false.
            if (textString.isEmpty()) {
                skip = true
            }

            if (!skip) {
                // First message.
                if (!print) {
                    // Places sender before messages.
                    val name = selfUser?.name

                    if (!name.isNullOrEmpty()) {
                        builder.append(name, styleSpanBold(), 0).append('\n')
                    }

                    print = true
                }

                lines.append(textString)

                // The newline test uses list position, so it applies even when later entries turn
                // out empty.
                if (index != lastMessage) {
                    lines.append('\n')
                }
            }

            index++
        }

        builder.append(lines)

        return print
    }

    /**
     * Groups messages by sender.
     */
    private fun splitMessages(messages: List<NotificationMessage>): List<MessageBucket> {
        if (messages.isEmpty()) {
            return emptyList()
        }

        // Don't group single messages.
        if (messages.size < 2) {
            val safeMessage = messages.first()
            return listOf(MessageBucket(safeMessage.senderKey, safeMessage))
        }

        var builder: MessageBucket? = null
        // The capacity of 6 is only a starting size, and the list grows as needed.
        val bundles = ArrayList<MessageBucket>(6)
        var lastSender: CharSequence? = null

        messages.forEach {
            val sender = it.senderKey

            // Start a new bucket.
            if (builder == null || !TextUtils.equals(sender, lastSender)) {
                builder = MessageBucket(sender, it)
                bundles.add(builder!!)
                lastSender = sender
            } else {
                // Continue bucket.
                builder!!.add(it)
            }
        }

        return bundles
    }

    /**
     * Checks if the parameter is the same notification object by key.
     */
    private fun isSameKey(other: NotificationInfo?): Boolean {
        return other != null && statusBarNotification.key == other.statusBarNotification.key
    }

    /**
     * Removes all of the text appearance styling from the collapsed text.
     */
    private fun removeTextAppearanceSpans(builder: SpannableStringBuilder) {
        val spans = builder.getSpans(0, builder.length, TextAppearanceSpan::class.java)

        for (span in spans) {
            builder.removeSpan(span)
        }
    }

    /**
     * Resolves title differences between the app and the conversation.
     */
    private fun buildTitleAndText(appName: CharSequence?): Pair<CharSequence?, CharSequence> {
        var title: CharSequence? = extras.getCharSequence(Notification.EXTRA_TITLE)

        // The app name is already shown as the label, so a title that repeats it is dropped.
        if (title == appName) {
            title = null
        }

        val builder = StringBuilder()

        if (FeatureFlags.isAtLeastN && template == Notification.MessagingStyle::class.java.name) {
            // Decode messaging notification.
            val messages = notification.extras.getParcelableArray(Notification.EXTRA_MESSAGES)

            if (messages == null) {
                // Avoid processing messages.
            } else {
                val rawMessages = NotificationMessage.fromBundleArray(messages)

                if (rawMessages.isNotEmpty()) {
                    // Get last message.
                    val message = rawMessages.last()
                    val sender = message.person?.name

                    // Get chat title.
                    val chatTitle = extras.getCharSequence(Notification.EXTRA_CONVERSATION_TITLE)
                    val hasTitle = chatTitle != null && chatTitle.isNotEmpty()

                    // Remove duplicate notification titles.
                    if (hasTitle || sender == title) {
                        title = null
                    }

                    // Append chat title first.
                    if (hasTitle) {
                        builder.append(chatTitle)
                        builder.append('\n')
                    }

                    // Append sender.
                    if (!sender.isNullOrEmpty()) {
                        builder.append(sender)
                        builder.append(": ")
                    }

                    // Build message.
                    builder.append(message.text)
                }
            }
        } else if (template == Notification.InboxStyle::class.java.name) {
            // Build summary for inbox notification.
            appendSummaryLines(builder)

            // Inbox notifications that rank as messaging also show their first text line after the
            // main text.
            if (isMessagingStyle) {
                val textLines = extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)

                if (textLines != null) {
                    val firstLine = textLines.firstOrNull()

                    if (firstLine != null) {
                        builder.append(firstLine)
                    }
                }
            }
        } else if (isMessagingStyle) {
            appendSummaryLines(builder)
        }

        // For example, a chat titled "Team" whose last message is "hi" from Ann gives "Team\nAnn:
        // hi".
        return Pair(title, builder.toString())
    }

    /**
     * Appends the main text of the notification, followed by a line break.
     */
    private fun appendSummaryLines(builder: StringBuilder) {
        // A trailing newline is added so that text appended afterwards starts on its own line.
        val text = extras.getCharSequence(Notification.EXTRA_TEXT)

        if (!text.isNullOrEmpty()) {
            builder.append(text)
            builder.append('\n')
        }
    }

    /**
     * Appends the summary text, separated from existing text.
     */
    private fun appendSummaryText(builder: SpannableStringBuilder) {
        // The summary text is read by its literal key only before N. On N and later nothing is
        // added.
        if (!FeatureFlags.isAtLeastN) {
            val summaryText = extras.getCharSequence("android.summaryText")

            if (!summaryText.isNullOrEmpty()) {
                if (builder.length > 0) {
                    builder
                            .append("\n")
                            .append("\n", separatorSpan(), 0)
                }

                builder.append(summaryText)
            }
        }
    }

    /**
     * Builds a picture icon for a big picture style notification.
     */
    private fun buildPictureIcon(): Drawable? {
        if (!extras.containsKey(Notification.EXTRA_PICTURE)) {
            return null
        }

        // Big picture to bitmap.
        val bitmap = extras.getParcelable<Bitmap>(Notification.EXTRA_PICTURE) ?: return null

        // Create a corner-rounded drawable.
        return RoundedBitmapDrawableFactory.create(context.resources, bitmap).apply{
            // The big picture gets rounded corners using the large corner radius.
            cornerRadius = context.resources.getDimension(R.dimen.corner_radius_large)
        }
    }

    /**
     * Handles a tap on a notification action chip.
     */
    private fun handleChipTap(
            appComponent: AppComponent,
            state: NotificationCardState,
            action: NotificationAction,
            view: View): Boolean {
        // Reply actions are handled by the reply manager.
        val reply = state.replyAction?.takeIf { action.action == it.rawAction }

        // A chip is treated as the reply only when its raw action is the reply's raw action. The
        // reply manager then handles it instead of sending the intent.
        if (reply != null) {
            return appComponent.replyManager.replyTo(reply)
        }

        // Other actions send their intent.
        return IndexUtils.openAction(context, view, action.pendingIntent)
    }

    /**
     * Gets the user visible name of the app this notification came from.
     */
    private fun buildAppName(): String? {
        // Get appInfo.
        val appInfo = extras.getParcelable<ApplicationInfo>(
                if (!extras.containsKey("android.appInfo")) {
                    "android.rebuild.applicationInfo"
                } else {
                    "android.appInfo"
                })

        // Read the label.
        if (appInfo != null) {
            // appInfo comes from "android.appInfo", or from the rebuild key when that is absent.
            // If neither gives a value, this returns null.
            return context.packageManager.getApplicationLabel(appInfo).toString()
        }

        return null
    }

    /**
     * Builds the text that should be shown in the collapsed state.
     */
    private fun buildCollapsedText(): CharSequence {
        val text = SpannableStringBuilder()
        // App text appearance spans are removed so collapsed text uses the card's own styling. The
        // bold and size spans added here remain.
        appendText(text)

        // Removes text spans.
        removeTextAppearanceSpans(text)
        return text
    }

    /**
     * Applies colors to the card state.
     */
    private fun applyColors(context: Context, state: NotificationCardState) {
        val dark = WallpaperColorManager.isDarkMode(context)

        state.flagged = dark
        state.colorIndex = getAccentColor(dark)
        // In dark mode, chips get a fixed dark background. Otherwise they reuse the notification
        // color tint.
        state.backgroundTint = if (dark) {
            ColorStateList.valueOf(ContextCompat.getColor(this.context, R.color.background_secondary_dark))
        } else {
            state.textTint
        }

        // Reset icon colors.
        state.smallIcon = ThemeUtils.tintDrawableOrNull(state.smallIcon, state.colorIndex)
    }

    /**
     * Applies colors again when the dark mode has changed.
     */
    private fun applyStyle(context: Context, state: NotificationCardState) {
        // flagged starts as null, so the first bind always applies colors. After that, colors are
        // applied again only when dark mode flips.
        if (state.flagged != WallpaperColorManager.isDarkMode(context)) {
            applyColors(context, state)
        }
    }

    /**
     * Binds the title and the small icon of the expanded card.
     */
    private fun bindTitle(holder: NotificationAdapter.ExpandedHolder, state: NotificationCardState) {
        val title = state.title
        val appName = headerFor().appName
        val smallIcon = state.smallIcon
        val hasTitle = !title.isNullOrEmpty()
        val labelView = holder.labelView

        if (hasTitle || !appName.isNullOrEmpty()) {
            labelView.visibility = View.VISIBLE
            labelView.text = if (hasTitle) title else appName
        } else {
            labelView.visibility = View.GONE
        }

        bindTime(holder)

        // The small icon is shown only when there is no large icon.
        val smallIconView = holder.smallIconView

        // The small icon is shown only when there is no large icon.
        if (state.largeIcon == null && smallIcon != null) {
            smallIconView.visibility = View.VISIBLE
            smallIconView.setImageDrawable(smallIcon)
        } else {
            smallIconView.visibility = View.GONE
        }
    }

    /**
     * Binds the icons, picture and text of the expanded card.
     */
    private fun bindContent(holder: NotificationAdapter.ExpandedHolder, state: NotificationCardState) {
        val largeIcon = state.largeIcon
        val picture = state.bigPicture
        val summary = state.summary
        val hasLargeIcon = largeIcon != null
        val hasPicture = picture != null
        val hasSummary = summary.length > 0

        val largeIconView = holder.largeIconView

        if (hasLargeIcon) {
            largeIconView.visibility = View.VISIBLE
            largeIconView.setImageDrawable(largeIcon)
        } else {
            largeIconView.visibility = View.GONE
        }

        // The expanded title is shown in the label view, so the title view stays hidden.
        holder.titleView.visibility = View.GONE

        val textView = holder.textView

        if (hasSummary) {
            textView.visibility = View.VISIBLE
            textView.setTextFuture(PrecomputedTextCompat.getTextFuture(summary, textView.textMetricsParamsCompat, null))
        } else {
            textView.visibility = View.GONE
        }

        val pictureView = holder.pictureView

        if (hasPicture) {
            pictureView.visibility = View.VISIBLE
            pictureView.setImageDrawable(picture)
        } else {
            pictureView.visibility = View.GONE
        }
    }

    /**
     * Binds action and smart reply chips of the expanded card.
     *
     * @param skipReply Leaves out the reply action, which is placed first.
     */
    private fun bindActions(
            appComponent: AppComponent,
            holder: NotificationAdapter.ExpandedHolder,
            state: NotificationCardState,
            skipReply: Boolean) {
        val actions = state.actions
        val reply = state.replyAction
        // buildState always moves the reply action to index 0, so skipping it means starting at
        // offset 1. For example, actions [reply, open, mark] with three reply choices and
        // skipReply true give actionCount 2 and count 5. Chips 0 and 1 show open and mark, and
        // chips 2 to 4 show choices 0 to 2.
        val offset = if (reply != null && skipReply) 1 else 0
        val group = holder.chipGroup
        val actionCount = actions.size - offset
        val choices = reply?.choices
        val count = (choices?.size ?: 0) + actionCount
        val viewContext = holder.root.context

        ChipGroupPopulator.populate(group, count) { Chip(viewContext) }

        // The loop relies on populate leaving exactly count children. Indices below actionCount
        // are action chips and the rest are reply-choice chips.
        for (index in 0 until group.childCount) {
            if (index < actionCount) {
                // Action chip.
                val action = actions[index + offset]
                val chip = group.getChildOrThrow(index) as Chip

                chip.text = action.text
                chip.tag = action
                chip.chipIcon = action.icon
                chip.chipStrokeWidth = 0f
                chip.setTextColor(state.colorIndex)
                chip.chipBackgroundColor = state.backgroundTint
                chip.setOnClickListener { view ->
                    handleChipTap(appComponent, state, action, view)
                }
            } else {
                // Smart reply chip.
                val background = ColorStateList.valueOf(resolveColorAttribute(group.context, R.attr.backgroundColor))
                val strokeWidth = dimensionOf(context, R.dimen.notification_reply_chip_stroke_width)
                // This branch is reached only when index is at least actionCount. When choices is
                // null, count equals actionCount, so this branch never runs then.
                val choice = choices!![index - actionCount]
                val chip = group.getChildOrThrow(index) as Chip

                chip.text = choice
                chip.tag = choice
                chip.chipIcon = null
                chip.chipStrokeWidth = strokeWidth
                chip.setTextColor(resolveColorAttribute(group.context, R.attr.onBackgroundSecondaryColor))
                chip.chipBackgroundColor = background
                chip.setOnClickListener {
                    // Sends the chosen reply.
                    reply?.let { replyAction ->
                        appComponent.replyManager.sendReply(replyAction, choice)
                    }
                }
            }
        }
    }

    /**
     * Extracts the information needed by the model from the notification object.
     */
    private fun buildHeader(): HeaderInfo {
        val appName = buildAppName()

        // Find texts.
        val (title, text) = buildTitleAndText(appName)

        // Get indicators.
        val timeInfo = if (extras.getBoolean(Notification.EXTRA_SHOW_WHEN) && getWhen() != 0L) {
            WhenFormatter(context, getWhen())
        } else {
            null
        }

        return HeaderInfo(appName, title, text, timeInfo)
    }

    /**
     * Returns the cached header.
     */
    private fun headerFor(): HeaderInfo {
        return headerLazy.value
    }

    /**
     * Returns the formatted notification time, if it is shown.
     */
    private fun getTimeText(): String? {
        return headerFor().timeInfo?.text
    }

    /**
     * Checks if the shown notification time needs to be updated.
     */
    fun shouldUpdateTime(time: Long): Boolean {
        return headerFor().timeInfo?.shouldUpdate(time) ?: false
    }

    /**
     * Returns the card state, building it once.
     */
    fun getCardState(): NotificationCardState {
        // Concurrent first calls may each build a state. compareAndSet keeps only the first one
        // stored, and that one is what every call returns.
        var state = cachedState.get()

        if (state == null) {
            state = buildState()
            if (!cachedState.compareAndSet(null, state)) state = cachedState.get()
        }

        return state
    }

    /**
     * Constructs a new card state object.
     */
    private fun buildState(): NotificationCardState {
        // Find and set actions.
        val actions = buildActions()
        val reply = findReplyAction(actions)

        // Remove reply action from the list and place it ahead of the others.
        if (reply != null) {
            // The identity check keeps an action that is already first in place. bindActions
            // depends on the reply sitting at index 0 when it skips it.
            val action = reply.action

            actions.run {
                if (isNotEmpty() && first() !== action) {
                    remove(action)
                    add(0, action)
                }
            }
        }

        // Build and set header title.
        var title: CharSequence? = extras.getCharSequence(Notification.EXTRA_TITLE_BIG)
        val info = if (FeatureFlags.isAtLeastN && template == Notification.MessagingStyle::class.java.name) {
            buildMessagingSummary()
        } else {
            null
        }

        val concreteTitle = info?.title

        // The title comes from the first source that has one. The messaging summary title wins
        // first. Next comes EXTRA_TITLE_BIG, which is dropped if it equals the app name. Last
        // comes the header title.
        if (info != null && concreteTitle != null && concreteTitle.isNotEmpty()) {
            // Gets title from summary, messaging style, when available.
            title = info.title
        } else if (title != null && title.isNotEmpty()) {
            // Prefer an explicit title, unless it only repeats the app name.
            if (headerFor().appName == title) {
                title = null
            }
        } else {
            // Get the title from the header.
            title = headerFor().title
        }

        // Set subText.
        val subRawText = extras.getCharSequence(Notification.EXTRA_SUB_TEXT)

        // With both parts present, R.string.concatenation_dot is formatted with the title first
        // and the subtext second. This value is passed as the card title.
        val subText = when {
            subRawText == null || subRawText.isEmpty() -> {
                // Not subText, use title data only.
                title
            }
            title == null || title.isEmpty() -> {
                // No title, use subText data only.
                subRawText
            }
            else -> {
                // Merge title and subText into one.
                context.getString(R.string.concatenation_dot, title, subRawText)
            }
        }

        // Simple icon selection rules.
        val text: CharSequence = info?.text ?: buildCollapsedText()
        val smallIcon: Drawable? = if (FeatureFlags.isAtLeastM) {
            notification.smallIcon?.loadDrawable(context)
        } else {
            null
        }
        val largeIcon: Drawable? = when {
            info?.icon != null -> info.icon
            FeatureFlags.isAtLeastM -> notification.largeIcon?.loadDrawable(context)
            else -> null
        }
        val bigPicture: Drawable? = if (template == Notification.BigPictureStyle::class.java.name) {
            buildPictureIcon()
        } else {
            null
        }
        val colors = ColorStateList.valueOf(ColorUtil.resolveColor(getColor()))

        return NotificationCardState(
                subText,
                text,
                smallIcon,
                largeIcon,
                bigPicture,
                actions,
                reply,
                colors)
    }

    /**
     * Find reply action, if it exists.
     */
    private fun findReplyAction(inputActions: List<NotificationAction>): NotificationReply? {
        val count = inputActions.size

        if (count == 0) {
            return null
        }

        // The reply action is the first action with a free-form remote input and an action intent.
        // Smart replies, when present, replace the input's own choices. Either list is cut to
        // three, so five smart replies give the first three.
        inputActions.forEach { action ->
            val originalAction = action.action

            if (originalAction != null) {
                originalAction.remoteInputs?.forEach { remoteInput ->
                    val allowFreeFormInput = remoteInput.allowFreeFormInput

                    // Only free form inputs take text replies.
                    if (allowFreeFormInput) {
                        val pendingIntent = originalAction.actionIntent

                        if (pendingIntent != null) {
                            // Smart replies first, otherwise the input's own choices.
                            val candidates = if (smartReplies.isNotEmpty()) {
                                smartReplies
                            } else {
                                remoteInput.choices?.toList().orEmpty()
                            }

                            // Take up to three candidates.
                            return NotificationReply(this, action, originalAction, pendingIntent, remoteInput,
                                    candidates.subList(0, candidates.size.coerceAtMost(3)))
                        }
                    }
                }
            }
        }

        return null
    }

    /**
     * Builds the collapsed text of the notification.
     */
    private fun appendText(builder: SpannableStringBuilder) {
        // Car extensions may carry an unread conversation; use it when present.
        if (!FeatureFlags.isAtLeastN
                && extras.containsKey("android.car.EXTENSIONS") && FeatureFlags.isAtLeastM) {
            // Check if there is a car unread conversation notification and add it.
            if (appendCarUnreadConversation(builder)) {
                // When a car conversation is appended, returning here keeps the template text from
                // being added as well. This path runs only on M, since it needs at least M and
                // below N.
                return
            }
        }

        when (template) {
            Notification.BigPictureStyle::class.java.name -> {
                // Picture notifications, we're using big text here.
                val bigText = extras.getCharSequence(Notification.EXTRA_BIG_TEXT)

                if (!TextUtils.isEmpty(bigText)) {
                    builder.append(bigText)
                } else {
                    // Big text missing, use text instead as a fallback.
                    val text = extras.getCharSequence(Notification.EXTRA_TEXT)

                    if (!TextUtils.isEmpty(text)) {
                        builder.append(text)
                    }
                }

                appendSummaryText(builder)
            }

            Notification.InboxStyle::class.java.name -> {
                // Inbox notifications.
                val lines = extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)

                if (lines != null && lines.isNotEmpty()) {
                    for (i in lines.indices) {
                        val line = lines[i]

                        if (!TextUtils.isEmpty(line)) {
                            builder.append(line)

                            if (i < lines.size - 1) {
                                builder
                                        .append("\n")
                                        .append("\n", separatorSpan(), 0)
                            }
                        }
                    }
                }

                appendSummaryText(builder)
            }

            Notification.BigTextStyle::class.java.name -> {
                // Big text notifications.
                val bigText = extras.getCharSequence(Notification.EXTRA_BIG_TEXT)

                if (!TextUtils.isEmpty(bigText)) {
                    builder.append(bigText)
                }

                appendSummaryText(builder)
            }

            else -> {
                // Fallback to text, this includes messaging style notifications that weren't processed.
                val text = extras.getCharSequence(Notification.EXTRA_TEXT)

                if (!TextUtils.isEmpty(text)) {
                    builder.append(text)
                }
            }
        }
    }

    /**
     * Returns a span for the blank line between text blocks.
     */
    private fun separatorSpan(): MetricAffectingSpan {
        // A relative size of 0.5 makes the spanned newline half the text height, which keeps gaps
        // between blocks compact.
        return RelativeSizeSpan(0.5f)
    }

    /**
     * Builds a bold style span.
     */
    private fun styleSpanBold(): MetricAffectingSpan {
        return StyleSpan(Typeface.BOLD)
    }

    /**
     * Whether header texts are shown.
     */
    private fun shouldShowText(): Boolean {
        return true
    }

    /**
     * Returns the color for this notification.
     */
    fun getColor(): Int {
        return notification.color
    }

    /**
     * Resolves an accent color for the card.
     */
    fun getAccentColor(flagged: Boolean): Int {
        if (flagged) {
            // More readable.
            return ContextCompat.getColor(context, R.color.on_background_dark)
        }

        // A color of 0 means the app set no color, so the default icon color is used.
        return if (getColor() != 0) {
            // Try to use the notification value.
            getColor()
        } else {
            ContextCompat.getColor(context, R.color.notification_icon_default_color)
        }
    }

    /**
     * Returns the notification time.
     */
    fun getWhen(): Long {
        return notification.`when`
    }

    /**
     * Gets the notification key.
     */
    fun getKey(): String {
        return statusBarNotification.key
    }

    /**
     * Checks if this card is expanded.
     */
    fun isExpanded(): Boolean {
        return expanded
    }

    /**
     * Checks if this notification is part of a group summary.
     */
    fun isGroupSummary(): Boolean {
        return groupSummary
    }

    /**
     * Get this notification's sort key, the string used to order notifications within a group.
     */
    private fun getSortKey(): String? {
        return notification.sortKey
    }

    /**
     * Checks if this notification is not sticky.
     */
    fun isDismissible(): Boolean {
        return dismissible
    }

    /**
     * Checks if this notification should be dismissed when touched.
     */
    private fun isAutoCancel(): Boolean {
        return notification.flags and Notification.FLAG_AUTO_CANCEL != 0
    }

    /**
     * App info instance, being used for API checks.
     */
    fun getBinder(): ComponentName2 {
        return binder
    }

    /**
     * Gets this notification's group key.
     */
    fun getGroup(): String? {
        return notification.group
    }

    /**
     * Marks this notification as expanded.
     */
    fun markExpanded() {
        this.expanded = true
    }

    /**
     * Checks if this notification can be collapsed.
     */
    fun isCollapsible(): Boolean {
        // A notification is collapsible only if it has no category or a listed one, is
        // dismissible, and is not IMPORTANCE_HIGH.
        return (category == null || category in NOTIFICATION_STYLES_SET)
                && dismissible
                && importance != IMPORTANCE_HIGH
    }

    /**
     * Checks if this notification does not use the default style.
     */
    fun hasStyle(): Boolean {
        return styleType > 0
    }

    /**
     * Checks if this notification uses the regular or messaging style.
     */
    fun isProminent(): Boolean {
        return styleType > 1
    }

    /**
     * Checks if the ranking still matches the values this notification was built with.
     */
    fun matchesRanking(ranking: NotificationListenerService.Ranking): Boolean {
        // Only the values the platform version provides are compared. Smart lists are compared by
        // size only, and a null ranking list counts as empty.
        if (ranking.matchesInterruptionFilter() != matchesInterruptionFilter) {
            return false
        }

        if (!FeatureFlags.isAtLeastO) {
            return true
        }

        if (ranking.canShowBadge() != canShowBadge || ranking.importance != importance) {
            return false
        }

        if (!FeatureFlags.isAtLeastQ) {
            return true
        }

        if (ranking.smartActions == null) {
            if (smartActions.isNotEmpty()) {
                return false
            }
        } else if (ranking.smartActions.size != smartActions.size) {
            return false
        }

        if (ranking.smartReplies == null) {
            if (smartReplies.isNotEmpty()) {
                return false
            }
        } else if (ranking.smartReplies.size != smartReplies.size) {
            return false
        }

        return true
    }

    /**
     * Checks if both notifications have as many smart actions and smart replies.
     */
    fun hasSameSmartSuggestions(other: NotificationInfo): Boolean {
        return smartActions.size == other.smartActions.size
                && smartReplies.size == other.smartReplies.size
    }

    /**
     * Binds the expanded card.
     *
     * @param skipReply Leaves out the reply action chip.
     */
    fun bind(appComponent: AppComponent, holder: NotificationAdapter.ExpandedHolder, skipReply: Boolean) {
        val state = cachedState.get()
        // bind needs a state cached by an earlier getCardState call. Without one, require throws
        // IllegalArgumentException.
        require(state != null)

        applyStyle(holder.root.context, state)
        bindTitle(holder, state)
        bindContent(holder, state)
        bindActions(appComponent, holder, state, skipReply)
    }

    /**
     * Binds the notification time.
     */
    fun bindTime(holder: NotificationAdapter.HeaderHolder) {
        val time = getTimeText()
        val hasTime = !time.isNullOrEmpty()

        holder.timeSeparator.visibility = if (hasTime) View.VISIBLE else View.GONE

        val timeView = holder.timeView

        if (hasTime) {
            timeView.visibility = View.VISIBLE
            timeView.text = time
        } else {
            timeView.visibility = View.GONE
        }
    }

    /**
     * Binds the collapsed card header.
     */
    fun bindHeader(item: ItemInfo, holder: NotificationAdapter.HeaderHolder) {
        val header = headerFor()
        val title = header.title
        val text = header.text

        bindTime(holder)
        holder.labelView.text = item.label

        val showText = shouldShowText()
        val hasTitle = showText && !title.isNullOrEmpty()
        val hasText = shouldShowText() && text.isNotEmpty()
        val titleView = holder.titleView

        if (hasTitle) {
            titleView.visibility = View.VISIBLE
            titleView.text = title
        } else {
            titleView.visibility = View.GONE
        }

        val textView = holder.textView

        if (hasText) {
            textView.visibility = View.VISIBLE

            // Messages get more lines.
            val maxLines = if (isMessagingStyle) 3 else 1

            // maxLines is set only when it changes, which avoids relayout on rebinds.
            if (textView.maxLines != maxLines) {
                textView.maxLines = maxLines
            }

            textView.text = text
        } else {
            textView.visibility = View.GONE
        }
    }

    /**
     * Opens the content intent of this notification, or its full screen intent.
     *
     * @return `true` if an intent was sent.
     */
    fun open(appComponent: AppComponent, view: View): Boolean {
        // The content intent is preferred, and the full-screen intent is used only when there is
        // no content intent.
        val intent = notification.contentIntent ?: notification.fullScreenIntent
        val opened = IndexUtils.openAction(context, view, intent, null)

        if (opened) {
            // Auto-cancel forces the cancel, even for notifications that are not dismissible.
            if (isAutoCancel()) {
                cancelNotification(appComponent, true)
            }

            return true
        }

        ErrorLog.showError(context)
        return false
    }

    /**
     * Checks if the argument has the same key.
     */
    fun hasSameKey(notification: StatusBarNotification?): Boolean {
        return notification != null && statusBarNotification.key == notification.key
    }

    /**
     * Checks if the argument has the same key.
     */
    fun hasSameKeyAs(other: NotificationInfo): Boolean {
        return isSameKey(other)
    }

    /**
     * Checks if the argument is the same post, by key and post time.
     */
    fun isSamePost(notification: StatusBarNotification?): Boolean {
        // Both key and post time must match, so a repost under the same key counts as a different
        // post.
        return notification != null && statusBarNotification.postTime == notification.postTime
                && statusBarNotification.key == notification.key
    }

    /**
     * Checks if the argument is the same post, by key and post time.
     */
    fun isSamePostAs(other: NotificationInfo): Boolean {
        return isSamePost(other.statusBarNotification)
    }

    /**
     * Checks if this notification ranks before the argument by style, importance and time.
     */
    fun isRankedBefore(other: NotificationInfo): Boolean {
        // Rank is decided by style rank, then importance, then the newer when time. For example, a
        // messaging card (3) outranks a regular card (2) of higher importance.
        val style = styleType
        val otherStyle = other.styleType

        // Styles take first priority.
        if (style != otherStyle) {
            return style > otherStyle
        }

        // Importance comes next.
        if (importance != other.importance) {
            return importance > other.importance
        }

        // Newer notifications first.
        return getWhen() > other.getWhen()
    }

    /**
     * Checks if this notification is sorted before the argument.
     */
    fun isSortedBefore(other: NotificationInfo): Boolean {
        val group1 = getGroup()
        val group2 = other.getGroup()

        // Process group names.
        if (group1 == null || group2 == null) {
            // A grouped notification sorts before an ungrouped one. Two ungrouped notifications
            // give false both ways.
            return group1 != null
        }

        val groupResult = group1.compareTo(group2)

        if (groupResult != 0) {
            // Group names sort in descending order, so group "b" comes before "a".
            return groupResult > 0
        }

        val summary1 = groupSummary
        val summary2 = other.groupSummary

        if (summary1 && !summary2) {
            // Summary notification first.
            return true
        }

        if (!summary1 && summary2) {
            // Summary notification last.
            return false
        }

        // Process sort keys.
        val sortKey1 = getSortKey()
        val sortKey2 = other.getSortKey()

        if (sortKey1 != null && sortKey2 != null) {
            val keyResult = sortKey1.compareTo(sortKey2)

            if (keyResult != 0) {
                // Sort keys compare in ascending order. Equal keys fall back to isRankedBefore.
                return keyResult < 0
            }

            // Equal keys fall back to rank.
            return isRankedBefore(other)
        }

        // Notifications with sort keys go first.
        return sortKey1 != null
    }

    /**
     * Cancels this notification, along with its group summary when it is a child of a group.
     *
     * @return `false` if the notification can't be dismissed or no listener service is connected.
     */
    fun cancelNotification(appComponent: AppComponent, force: Boolean): Boolean {
        if (!dismissible && !force) {
            return false
        }

        // Without a connected listener service, nothing is cancelled and this returns false.
        val service = NotificationListener.getService() ?: return false

        try {
            // Group summary cancel.
            if (!groupSummary && getGroup() != null) {
                // When this is a child of a group, its summary is cancelled first, before the
                // child itself.
                val summary = appComponent.notifications.findGroupOf(this)

                if (summary != null) {
                    service.cancelNotification(summary.getKey())
                }
            }

            // Cancel this notification.
            service.cancelNotification(getKey())

        } catch (e: Exception) {
            // Remove it locally and log the error.
            appComponent.notifications.applyChange(statusBarNotification, false, null)
            // After a failed cancel, the notification is still removed locally and this returns
            // true.
            ErrorLog.log(e)
        }

        return true
    }

    /**
     * Returns the time this notification was posted.
     */
    fun getPostTime(): Long {
        return statusBarNotification.postTime
    }

    /**
     * Equality uses the key only, matching hashCode, so updated posts of one notification are
     * equal.
     */
    override fun equals(other: Any?): Boolean = other is NotificationInfo && isSameKey(other)

    override fun hashCode(): Int = Objects.hash(statusBarNotification.key)

    companion object {
        /**
         * Categories of simple notifications.
         */
        private val CATEGORY_SET = setOf(
                Notification.CATEGORY_PROMO,
                Notification.CATEGORY_SYSTEM,
                Notification.CATEGORY_PROGRESS,
                Notification.CATEGORY_ERROR,
                Notification.CATEGORY_SERVICE)

        /**
         * Categories of personal notifications.
         */
        private val PERSONAL_CATEGORIES = setOf(
                Notification.CATEGORY_EMAIL,
                Notification.CATEGORY_CALL,
                Notification.CATEGORY_SOCIAL,
                Notification.CATEGORY_EVENT,
                Notification.CATEGORY_REMINDER)

        /**
         * Known Android notification styles.
         */
        private val NOTIFICATION_STYLES = setOf(
                Notification.Style::class.java.name,
                Notification.MessagingStyle::class.java.name,
                Notification.BigTextStyle::class.java.name,
                Notification.InboxStyle::class.java.name,
                Notification.BigPictureStyle::class.java.name)

        /**
         * Categories of notifications that can be collapsed.
         */
        private val NOTIFICATION_STYLES_SET = setOf(
                Notification.CATEGORY_SOCIAL,
                Notification.CATEGORY_RECOMMENDATION,
                Notification.CATEGORY_PROMO)

        /**
         * Convert a notification priority constant into an importance constant.
         */
        fun toImportance(priority: Int): Int {
            // Priorities that don't match a known constant map to IMPORTANCE_MIN. HIGH and MAX
            // both map to IMPORTANCE_HIGH.
            return when (priority) {
                PRIORITY_MIN -> IMPORTANCE_MIN
                PRIORITY_LOW -> IMPORTANCE_LOW
                PRIORITY_DEFAULT -> IMPORTANCE_DEFAULT
                PRIORITY_HIGH, PRIORITY_MAX -> IMPORTANCE_HIGH
                else -> IMPORTANCE_MIN
            }
        }
    }

    /**
     * Creates a copy of this notification with extra actions found in its text. This is done once per card state.
     *
     * @return `null` if already done or no actions were found.
     */
    fun buildGroupedCopy(): NotificationInfo? {
        val state = getCardState()

        // Return once.
        if (state.consumed.getAndSet(true)) {
            return null
        }

        // Generate extra action list.
        val groupedLists = NotificationLinks.findActions(state.summary, getWhen(), context)

        // No entries.
        if (groupedLists.isEmpty()) {
            return null
        }

        // Create a new NotificationInfo object with the extra actions, without dropping any info.
        return NotificationInfo(statusBarNotification, context,
                canShowBadge, matchesInterruptionFilter, smartReplies, smartActions, importance, sortTime, groupedLists)
    }

    /**
     * Computes the style rank of this notification.
     */
    private fun computeStyleType(): Int {
        // styleType is computed during construction, so template, canShowBadge, importance,
        // dismissible and category must all be declared and set before it; moving it above them
        // would read them unset. The checks run in a fixed order. An unknown template gives 0
        // before anything else is checked. No badge gives 1. Then only a dismissible notification
        // above IMPORTANCE_MIN can reach 2 or 3. For example, a MessagingStyle template with
        // CATEGORY_MESSAGE at default importance gives 3, but the same notification when ongoing
        // gives 1.
        val style = template

        // Custom templates.
        if (style != null && style !in NOTIFICATION_STYLES) {
            return 0
        }

        // Notifications without badges use the simple style.
        if (!canShowBadge) {
            return 1
        }

        // Minimum importance and ongoing notifications use the simple style.
        if (importance != IMPORTANCE_MIN) {
            if (dismissible) {
                if (category != null) {
                    // Messaging category.
                    if (category == Notification.CATEGORY_MESSAGE) {
                        return 3
                    }

                    // Simple categories.
                    if (category in CATEGORY_SET) {
                        return 1
                    }
                }

                // Regular notification style.
                return 2
            }

            return 1
        }

        return 1
    }
}

/**
 * This holds the title, text and optional sender icon taken from messaging extras.
 */
private class ConversationSummary(
        val title: CharSequence?,
        val text: CharSequence,
        val icon: Drawable?)

/**
 * Completed header.
 */
private class HeaderInfo(
        /**
         * Name of the app that posted the notification.
         */
        val appName: String?,
        /**
         * Title text.
         */
        val title: CharSequence?,
        /**
         * Main text.
         */
        val text: CharSequence,
        /**
         * Notification time.
         */
        val timeInfo: WhenFormatter?)

/**
 * Hold notification state.
 */
class NotificationCardState(
        /**
         * Card title.
         */
        val title: CharSequence?,
        /**
         * Card summary.
         */
        val summary: CharSequence,
        /**
         * Small icon image.
         */
        var smallIcon: Drawable?,
        /**
         * Large icon image.
         */
        val largeIcon: Drawable?,
        /**
         * Big picture, if the notification has the template for one.
         */
        val bigPicture: Drawable?,
        /**
         * Notification actions.
         */
        val actions: List<NotificationAction>,
        /**
         * Reply action, if one was found among the actions.
         */
        val replyAction: NotificationReply?,
        /**
         * Tint derived from the notification color.
         */
        val textTint: ColorStateList?) {
    /**
     * Dark mode the colors were applied for.
     */
    var flagged: Boolean? = null

    /**
     * Accent color.
     */
    var colorIndex: Int = 0

    /**
     * Chip background tint.
     */
    var backgroundTint: ColorStateList? = null

    /**
     * Tracks the grouped copy so it can't be built twice.
     */
    val consumed: AtomicBoolean by lazy { AtomicBoolean(false) }
}

/*
 * Shows a notification's items in a list inside a panel that grows out from a point on screen, and
 * lets the user type and send a reply to that notification. The constructor looks up views from
 * the host activity, observes two LiveData values from the model (the current reply target and
 * whether clear-all is shown), and attaches a swipe helper to the list. The container's first
 * layout places the panel and starts a reveal animation; later layouts move the panel to the new
 * offset. bindNotification shows or hides the reply row, saving and restoring a draft through the
 * draft store. onCleanup removes the listeners and observers set up in init, then fades out the
 * root before detaching the adapter.
 */
package app.purchase

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.ItemTouchHelper
import dralalio.launcher.R
import dralalio.launcher.core.AppComponent
import dralalio.launcher.dialog.BaseDialog
import dralalio.launcher.dialog.DialogHost
import dralalio.launcher.imported.ElasticDragDismissFrameLayout
import dralalio.launcher.notification.NotificationReply
import dralalio.launcher.notification.NotificationAction
import dralalio.launcher.notification.NotificationInfo
import dralalio.launcher.ui.HomeActivity
import dralalio.launcher.util.AnimUtils
import dralalio.launcher.util.AnimationListenerAdapter
import dralalio.launcher.util.DismissView
import dralalio.launcher.util.Platform
import dralalio.launcher.util.ThemeUtils
import dralalio.launcher.util.ViewUtils
import dralalio.launcher.util.WindowInsetsInfo
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Acts as its own drag, layout and text listener, handing itself to dragLayout, container and
 * replyText; onCleanup removes it from each of them.
 */
class NotificationReplyView(
    dialogHost: DialogHost,
    args: ActionsDialogModel
) : BaseDialog<ActionsDialogModel>(dialogHost, args),
    ElasticDragDismissFrameLayout.ElasticDragListener,
    View.OnLayoutChangeListener,
    TextWatcher {

    // The names this view uses for the launcher's parts.
    private val app get() = launcher
    private fun AppComponent.replyDrafts() = ReplyDrafts
    private fun AppComponent.windowInsets() = WindowInsetsInfo(panelLayout)
    private fun AppComponent.purchaseManager() = purchaseModel
    private fun PurchaseModel.state() = state
    private fun PurchaseModel.State.isPro() = isPro
    private fun AppComponent.notificationSettings() = NotificationSettings(context)
    private fun AppComponent.screenNavigator() = backHandler
    private fun AppComponent.context() = context
    private fun DialogHost.inputMethodManager() = getInputMethodManager()
    private val ReplyDialogHelper.container get() = dialog
    private val ReplyDialogHelper.replyPanel get() = maxHeightLayout
    private val ReplyDialogHelper.notificationList get() = recyclerView
    private val ReplyDialogHelper.topBar get() = headerView
    private val ReplyDialogHelper.replyText get() = replyEditText
    private val ItemInfo.kind get() = getRow().type
    private val ItemInfo.title get() = getTitle()
    private val NotificationAction.title get() = text
    private fun NotificationInfo.accentColor(dark: Boolean) = getAccentColor(dark)
    private fun ViewUtils.setLightStatusBar(view: View, strokeWidth: Int, color: Int) = setBackgroundStroke(view, strokeWidth, color)

    /**
     * Assigned once in init and kept so the fade-out end in onCleanup can detach it from the list.
     */
    private val swipeHelper: ItemTouchHelper

    /**
     * The host must be a HomeActivity, or this cast throws during construction.
     */
    private val activity = dialogHost as HomeActivity

    private val rootView = activity.replyViews().rootView
    private val container = activity.replyViews().container
    private val replyPanel = activity.replyViews().replyPanel
    private val dragLayout = rootView.findViewById<ElasticDragDismissFrameLayout>(R.id.elastic_drag_layout)
    private val headerText = rootView.findViewById<TextView>(R.id.header_text_view)
    private val notificationList = activity.replyViews().notificationList
    private val topBar = activity.replyViews().topBar

    private val editView = rootView.findViewById<View>(R.id.edit_view)
    private val clearAllView = rootView.findViewById<View>(R.id.clear_all_view)

    private val replyBox = rootView.findViewById<View>(R.id.reply_box)
    private val replyGroup = rootView.findViewById<View>(R.id.reply_group)
    private val replySendButton = rootView.findViewById<AppCompatImageView>(R.id.reply_button_send)

    private val replyText = activity.replyViews().replyText
    private val dismissView = rootView.findViewById<DismissView>(R.id.dismiss_view)
    /**
     * False until the container's first layout; it decides between the reveal path and the
     * reposition path in onLayoutChange.
     */
    private var positioned = false
    /**
     * True while the reveal animator runs. During that time a changed offset is applied at once
     * rather than animated.
     */
    private var animating = false

    private val draftStore = app.replyDrafts()

    /**
     * Keeps the icon tint and the enabled flag in step. It is called with whether the restored
     * draft is non-empty and on every text change.
     */
    private fun updateSendButton(enabled: Boolean) {
        ViewUtils.setImageTint(
            replySendButton,
            ThemeUtils.getColorAttr(
                replyText.context,
                if (enabled) R.attr.onBackgroundColor else R.attr.onBackgroundSecondaryColor
            )
        )
        replySendButton.isEnabled = enabled
    }

    /**
     * Held in fields so the same instances passed to observeForever in init can later be passed to
     * removeObserver in onCleanup.
     */
    private val clearAllObserver = ::setClearAllVisible
    private val notificationObserver = ::bindNotification

    init {
        // Applies the panel height before any layout happens.
        onInsetsChanged(app.windowInsets())
        dragLayout.setListener(this)

        // observeForever has no lifecycle owner, so this observer stays registered until onCleanup
        // removes it.
        args.notificationLiveData().observeForever(notificationObserver)
        val entry = args.entry
        val kind = entry.kind
        // Only entries whose row type is 0 or 2 show the edit button; every other type hides it.
        if (kind == 0 || kind == 2) {
            editView.visibility = View.VISIBLE
            editView.setOnClickListener {
                // Users without pro get an upgrade event, and nothing is loaded.
                if (!app.purchaseManager().state().isPro()) {
                    app.homeController.postEvent(HomeEvent.LAUNCH_PRO_UPGRADE)
                    return@setOnClickListener
                }
                // Settings load on the IO dispatcher, then navigation runs back in the launch
                // context. A null result shows an error instead, and the dialog is dismissed in
                // both cases.
                launch {
                    val feed = withContext(Dispatchers.IO) {
                        app.notificationSettings().load(entry)
                    }
                    if (feed != null) {
                        app.screenNavigator().navigateTo(
                            NotificationEditPage(app, entry, feed), false
                        )
                    } else {
                        ErrorLog.showError(app.context())
                    }
                    dismiss()
                }
            }
        } else {
            editView.visibility = View.GONE
        }
        rootView.visibility = View.VISIBLE
        headerText.text = entry.title
        notificationList.requestLayout()
        // INVISIBLE rather than GONE, so the container is still laid out and onLayoutChange can
        // position it before it is shown.
        container.visibility = View.INVISIBLE
        container.addOnLayoutChangeListener(this)
        notificationList.adapter = args.adapter
        swipeHelper = ItemTouchHelper(NotificationSwipeCallback(0, 0, args.adapter)).apply {
            attachToRecyclerView(notificationList)
        }
        clearAllView.setOnClickListener(ReplyClickListener(args))
        // Returns true only for IME_ACTION_SEND, consuming that action; any other action is left
        // to the default handling.
        replyText.setOnEditorActionListener { _, actionId, _ ->
            var retVal = false
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                sendReply(replyText.text)
                retVal = true
            }
            retVal
        }
        replySendButton.setOnClickListener { sendReply(replyText.text) }
        // Closed through the dialog manager, so that it no longer counts the dialog as open.
        dismissView.setOnClickListener { close() }
        if (Platform.ATLEAST_M) {
            // The top bar is selected whenever the list can still scroll up, meaning it is not at
            // its top. View scroll listeners need API 23, hence the check.
            notificationList.setOnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY -> topBar.isSelected = notificationList.canScrollVertically(-1) }
        }
        args.clearAllVisible().observeForever(clearAllObserver)
    }

    private fun bindNotification(notification: NotificationReply?) {
        // Returns early when the row's visibility already matches the new value. For example, two
        // non-null values in a row leave the second ignored, so the text watcher is not added
        // twice and the draft is not reloaded.
        if ((replyGroup.visibility == View.VISIBLE) == (notification != null)) {
            return
        }
        replyGroup.visibility = if (notification != null) View.VISIBLE else View.GONE
        if (notification == null) {
            host.inputMethodManager().hideSoftInputFromWindow(replyText.windowToken, 0)
            // The draft is saved before the text is cleared. The watcher is still attached during
            // setText(""), so the send button is disabled; the watcher is removed afterwards.
            draftStore.save(args, replyText.text.toString())
            replyText.setText("")
            replyText.removeTextChangedListener(this)
        } else {
            val entry = notification.entry
            val action = notification.action
            val isDark = WallpaperColorManager.isUseBlackAsDarkThemeOf(activity)
            // Outlines the reply box with a stroke in the notification's accent color, choosing
            // the dark variant from the wallpaper theme.
            ViewUtils.setLightStatusBar(
                replyBox,
                ThemeUtils.getDimension2(
                    app.context(), R.dimen.notification_reply_edit_text_stroke_width
                ).roundToInt(),
                entry.accentColor(isDark)
            )
            // A missing draft becomes an empty string, so the send button starts disabled.
            val draft = draftStore.get()?.text ?: ""
            replyText.setText(draft)
            replyText.hint = action.title
            updateSendButton(draft.isNotEmpty())
            // Only a focusable dialog takes focus and raises the keyboard. The cursor then goes to
            // the end of the restored draft.
            if (args.isFocusable) {
                replyText.onFocusChangeListener = FocusLogger
                replyText.visibility = View.VISIBLE
                replyText.requestFocus()
                host.inputMethodManager().showSoftInput(replyText, InputMethodManager.SHOW_IMPLICIT)
                replyText.setSelection(replyText.text.length)
            }
            // Added last, so the setText(draft) above does not reach onTextChanged.
            replyText.addTextChangedListener(this)
        }
    }

    private fun setClearAllVisible(value: Boolean) {
        clearAllView.visibility = if (value) View.VISIBLE else View.GONE
    }

    private fun sendReply(text: CharSequence?) {
        // Null or empty text does nothing. When the LiveData has no value, no reply is sent, but
        // the field and the drafts are still cleared.
        if (text != null && text.isNotEmpty()) {
            args.notificationLiveData().value?.sendReply(app, text)
            replyText.setText("")
            app.replyDrafts().clear()
        }
    }

    override fun onInsetsChanged(insets: WindowInsetsInfo) {
        // The height is read from app.windowInsets(), not from the insets parameter.
        val height = app.windowInsets().panelHeight()
        val params = replyPanel.layoutParams as FrameLayout.LayoutParams
        params.height = height
        replyPanel.layoutParams = params
        notificationList.requestLayout()
    }

    override fun onDragStarted() {
        // Nothing happens as a drag starts; its progress is ignored too.
    }

    /**
     * Runs after every container layout. The panel offset comes from the touch point's y relative
     * to the root's top and the container's height.
     */
    override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
        rootView.visibility = View.VISIBLE
        val coord = IntArray(2)
        val point = args.screenPoint()
        rootView.getLocationOnScreen(coord)
        // For example, with point.y 900 and the root's top at 100, computeOffset receives 800 and
        // the container height.
        val translation = app.windowInsets().computeOffset(point.y - coord[1], container.height)
        if (!positioned) {
            replyPanel.y = translation.toFloat()
            positioned = true
            // The reveal is centred on the touch point in root coordinates. It is posted to the
            // handler so it starts after the current layout pass.
            val animator = AnimUtils.startAnimator(rootView, point.x - coord[0], point.y - coord[1])
            animator.duration = 300
            val listener: Animator.AnimatorListener = object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    // The container becomes visible only when the reveal starts, so it is never
                    // seen before it is placed.
                    container.visibility = View.VISIBLE
                    animating = true
                }

                override fun onAnimationEnd(animation: Animator) {
                    animating = false
                    if (args.isFocusable) {
                        replyText.requestFocus()
                    }
                }

                override fun onAnimationCancel(animation: Animator) {}

                override fun onAnimationRepeat(animation: Animator) {}
            }
            animator.addListener(listener)
            Handler().post(AnimatorStarter(animator))
        } else {
            container.visibility = View.VISIBLE
            // Later layouts move the panel only if the offset changed. During the reveal it jumps
            // there; otherwise it animates to it and then refocuses the field.
            if (translation.toFloat() != replyPanel.y) {
                if (animating) {
                    replyPanel.y = translation.toFloat()
                } else {
                    replyPanel.animate().y(translation.toFloat()).setListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            if (args.isFocusable) {
                                replyText.requestFocus()
                            }
                        }
                    })
                }
            }
        }
    }

    override fun afterTextChanged(s: Editable) {}

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        updateSendButton(!s.isNullOrEmpty())
    }

    override fun onDragProgress(dx: Float, dy: Float, scrollX: Float, scrollY: Float) {}

    override fun onDismissed() {}

    /**
     * Same as setReplyText.
     */
    fun updateReplyText(text: CharSequence) = setReplyText(text)

    /**
     * Replaces the text and moves the cursor to its end, so typing continues after it.
     */
    fun setReplyText(text: CharSequence) {
        replyText.setText(text)
        replyText.setSelection(text.length)
    }

    /**
     * Closes through the dialog manager and stops further drags from acting on the layout.
     */
    override fun onDismiss() {
        close()
        dragLayout.setDragEnabled(false)
    }

    override fun onCleanup() {
        // If a reply target is showing, unbinding it saves the draft, hides the keyboard and
        // removes the text watcher.
        if (args.notificationLiveData().value != null) bindNotification(null)
        val invisibleAlpha = AlphaAnimation(1F, 0F)
        invisibleAlpha.duration = 100
        // A 100 ms fade. The list keeps its adapter and swipe helper until the fade ends, so its
        // items stay drawn while it fades.
        rootView.startAnimation(invisibleAlpha)
        invisibleAlpha.setAnimationListener(
            object : AnimationListenerAdapter() {
                override fun onAnimationEnd(animation: Animation?) {
                    rootView.visibility = View.INVISIBLE
                    swipeHelper.attachToRecyclerView(null)
                    notificationList.adapter = null
                    notificationList.recycledViewPool.clear()
                }
            })
        invisibleAlpha.start()
        // Listeners and observers are removed at once, without waiting for the fade.
        container.removeOnLayoutChangeListener(this)
        editView.setOnClickListener(null)
        clearAllView.setOnClickListener(null)
        replySendButton.setOnClickListener(null)
        dragLayout.removeListener(this)
        replyText.setOnEditorActionListener(null)
        dismissView.setOnClickListener(null)
        args.clearAllVisible().removeObserver(clearAllObserver)
        args.notificationLiveData().removeObserver(notificationObserver)
        if (Platform.ATLEAST_M) {
            notificationList.setOnScrollChangeListener(null)
        }
        // The base class cleanup runs after this view has released its own listeners.
        super.onCleanup()
    }

    internal object FocusLogger : View.OnFocusChangeListener {
        override fun onFocusChange(v: View, hasFocus: Boolean) {
            val message = "hasFocus: $hasFocus"
        }
    }

    internal class AnimatorStarter(private val animator: Animator) : Runnable {
        override fun run() {
            animator.start()
        }
    }

    /**
     * Clear-all is passed straight to the model.
     */
    internal class ReplyClickListener(private val host: ActionsDialogModel) : View.OnClickListener {
        override fun onClick(v: View) {
            host.clearAll()
        }
    }
}

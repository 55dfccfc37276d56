/*
 * Keeps a host item's notifications in an adapter and exposes one reply action through LiveData
 * for the dialog view. Construction fills the adapter from the initial entries, posts a primary
 * reply, then asks the repository to reload the host's active notification. Change events refresh
 * either at once or after a 400 ms debounce; a newer event cancels a pending refresh, and so does
 * a reset. After postIfAbsent succeeds, refreshes follow the match for that posted entry instead
 * of reloading the host's whole list.
 */
package app.purchase

import android.graphics.Point
import androidx.lifecycle.MutableLiveData
import dralalio.launcher.core.AppComponent
import dralalio.launcher.dialog.BaseDialog
import dralalio.launcher.dialog.DialogHost
import dralalio.launcher.dialog.NavigationItem
import dralalio.launcher.notification.NotificationReply
import dralalio.launcher.notification.NotificationChange
import dralalio.launcher.notification.NotificationInfo
import dralalio.launcher.util.FeatureFlags
import dralalio.launcher.util.MiscUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ActionsDialogModel(
  val core: AppComponent,
  val dialogHost: ItemInfo,
  val anchorPoint: Point,
  initialEntries: List<NotificationChange>,
  initialActions: List<AdapterItem>,
) : NavigationItem() {

  private val notificationRepo = core.notificationManager
  private val prefs = core.preferenceStore
  /**
   * Set only by postIfAbsent and never cleared here, so from then on updateNotifications follows
   * the posted entry.
   */
  private var notificationPending = false
  /**
   * Holds the pending debounced refresh so that a newer change or a reset can cancel it.
   */
  private var updateJob: Job? = null
  val adapter = NotificationAdapter(core, initialActions)
  val hasNotifications = MutableLiveData(false)

  val notificationLiveData = MutableLiveData<NotificationReply>()

  init {
    if (dialogHost is ItemOp) {
      adapter.reset()
    }
    applyNotifications(initialEntries)
    reloadNotification()
  }

  override fun createContent(host: DialogHost): BaseDialog<out NavigationItem> {
    return NotificationReplyView(host, this)
  }

  fun postIfAbsent(notification: NotificationReply): Boolean {
    // Returns false and changes nothing when a reply is already posted.
    return if (notificationLiveData.value == null) {
      notificationPending = true
      postNotification(notification, true)
      updateNotifications()
      true
    } else false
  }

  fun onNotificationsChanged(immediate: Boolean) {
    // Cancelling first means a burst of calls refreshes only once: with calls at 0 ms and 100 ms,
    // a single refresh runs at 500 ms.
    updateJob?.cancel()
    if (immediate) {
      updateNotifications()
      reloadNotification()
    } else {
      updateJob = core.launch {
        delay(400)
        updateNotifications()
        reloadNotification()
        updateJob = null
      }
    }
  }

  /**
   * Dismisses all active notifications of the dialog host's repository.
   */
  fun dismissAll() {
    // With no active notification for the repository, the loop runs over an empty list.
    for (notificationInfo in notificationRepo.findActiveNotification(dialogHost.repository)?.entries ?: emptyList()) {
      notificationInfo.cancelNotification(core, final = false)
    }
  }

  override fun onReset() {
    updateJob?.cancel()
    super.onReset()
  }

  fun hasActiveNotifications(): Boolean {
    // True only after postIfAbsent has run and while a reply is still posted.
    return notificationLiveData.value != null && notificationPending
  }

  /**
   * Clears the stored entry unless it is recent and belongs to this host.
   */
  private fun clearStaleCache() {
    val lastNotification = prefs.lastEntry()
    // For example, an entry saved 9 minutes ago for this ItemOp's group is kept, while one saved
    // 10 minutes ago is cleared.
    if (lastNotification == null ||
      System.currentTimeMillis() - lastNotification.timestamp >= PREFS_VALIDITY_DURATION ||
      dialogHost !is ItemOp || lastNotification.value != dialogHost.group
    ) {
      prefs.clear()
    }
  }

  private fun isExpandable(): Boolean {
    // Because this is false, isExpanded in applyNotifications is always false, so every posting
    // there counts as initial.
    return false
  }

  private fun updateNotifications() {
    if (notificationPending) {
      val currentNotification = notificationLiveData.value
      if (currentNotification != null) {
        // If the posted entry no longer has a match, the store is closed instead.
        val newOrUpdatedEntry = notificationRepo.findMatchingNotification(currentNotification.entry)
        if (newOrUpdatedEntry != null) {
          core.launch {
            // The card state is read on the Default dispatcher, and the adapter and LiveData are
            // updated after returning.
            val expandedContent = withContext(Dispatchers.Default) { newOrUpdatedEntry.types }

            val replyNotification = expandedContent.replyAction
            if (replyNotification != null) {
              adapter.add(
                NotificationChange(core, newOrUpdatedEntry, expandedContent, key = -1, isOldest = true, isNewest = true)
              )
              hasNotifications.value = false
            }

            // Posts even a null reply, which clears the posted value.
            postNotification(replyNotification, isInitialPosting = false)
          }
          return
        }
      }
      core.preferenceStore.close()
      return
    }

    core.launch {
      val notifications = notificationRepo.loadEntries(dialogHost.repository)
      // Closes only when the list is empty and the adapter also reports that an empty state should
      // show.
      if (notifications.isEmpty() && adapter.shouldShowEmpty()) {
        core.preferenceStore.close()
      } else applyNotifications(notifications)
    }
  }

  private fun applyNotifications(list: List<NotificationChange>) {
    adapter.setNotifications(list)
    val isExpanded = isExpandable() && list.isNotEmpty()

    // A single entry yields its reply action; two or more entries yield null.
    val primary = if (list.size == 1 || isExpanded) {
      list.first().expandedContent.replyAction
    } else null

    postNotification(primary, isInitialPosting = !isExpanded)
    // The flag is true if any entry allows a badge.
    hasNotifications.value = list.any { it.entry.canShowBadge }

    if (!FeatureFlags.suppressBadges) {
      // Skipped entirely while badges are suppressed.
      core.notificationManager.clearStale(dialogHost.repository)
    }
  }

  /**
   * Failures are logged instead of being thrown to the caller.
   */
  private fun reloadNotification() = try {
    notificationRepo.findActiveNotification(dialogHost.repository)?.load()
  } catch (e: Exception) {
    MiscUtils.logThrowable(e)
  }

  private fun postNotification(notification: NotificationReply?, isInitialPosting: Boolean) {
    if (isInitialPosting) {
      clearStaleCache()
    }
    // LiveData's value setter must run on the main thread.
    notificationLiveData.value = notification
  }

  // The names NotificationReplyView uses for the members above.
  fun notificationLiveData() = notificationLiveData
  /**
   * Returns the badge LiveData itself, not a snapshot of its value.
   */
  fun clearAllVisible() = hasNotifications
  fun screenPoint() = anchorPoint
  fun clearAll() = dismissAll()
  /** The item whose notifications are shown. */
  val entry get() = dialogHost
  /** The reply field takes the focus when the dialog opens. */
  val isFocusable get() = true

  private val AppComponent.notificationManager get() = notifications
  private val AppComponent.preferenceStore get() = ReplyTargets
  private val ItemInfo.repository get() = getRepository()
  private val ItemOp.group get() = getRepository()
  private val NotificationInfo.types get() = getCardState()
  /**
   * Passes final through as force.
   */
  private fun NotificationInfo.cancelNotification(core: AppComponent, final: Boolean) = cancelNotification(core, force = final)

  companion object {
    // 10 × 60 × 1000 = 600,000 ms, which is ten minutes.
    private const val PREFS_VALIDITY_DURATION = 10 * 60 * 1000
  }
}

/*
 * Keeps the home screen's list of rows sorted and up to date, and handles the gestures and
 * settings around it. Rows come from four providers, plus clock, media, widget and tip rows that
 * this class builds itself. Every insert, replace or lookup uses a binary search with
 * HsiComparator, so the list must stay sorted by type and then priority. Listeners for the state
 * tracker, tip registry, time ticker, preferences and gestures are registered in init and removed
 * in onDetach. Most callbacks do nothing until init sets initialized, and adapter notifications go
 * out only while the adapter shows this screen.
 */
package app.purchase

import android.content.Context
import android.content.SharedPreferences
import android.graphics.drawable.Drawable
import android.view.View
import androidx.core.view.doOnNextLayout
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.R
import dralalio.launcher.core.AppComponent
import dralalio.launcher.imported.StateTracker
import dralalio.launcher.notification.NotificationInfo
import dralalio.launcher.notification.NotificationManager.MediaControllerNotification
import dralalio.launcher.scrollbar.ScrollbarController
import dralalio.launcher.util.IndexUtils
import dralalio.launcher.util.LauncherPanelLayout
import dralalio.launcher.util.VoiceSearchLauncher
import java.util.Collections
import java.util.Comparator

class HomeController(component: AppComponent, itemAdapter: ItemAdapter) : Screen(component, ScreenType.HOME, arrayOf(4, 6, 9, 1, 7), null), StateTracker.StateListener, EventBus.TickListener, GestureHandler.Listener, SharedPreferences.OnSharedPreferenceChangeListener, TipRegistry.ItemListener, TipObserver {

  // Orders items by their type first, then by priority.
  class HsiComparator : Comparator<ListItem> {
    /**
     * Both arguments are cast to HsiItem, so any other ListItem throws ClassCastException.
     * Example: two rows of the same type with priorities 1 and 3 give 1 - 3 = -2, so the first
     * sorts before the second.
     */
    override fun compare(first: ListItem, second: ListItem): Int {
      val a = first as HsiItem
      val b = second as HsiItem
      val i = a.type.ordinal - b.type.ordinal
      return if (i == 0) a.priority - b.priority else i
    }
  }

  /**
   * Gets the per-row insert, change and remove notifications, which are sent only while
   * isHsiTrackingEnabled is true.
   */
  private val listener: ItemAdapter
  private val widgetHsi: MostUsedAppsProvider
  private val shortcutsHsi: ShortcutsHsiProvider
  private val clockHsi: MediaSuggestionsCard
  private val cards: ContextualSection
  /**
   * Read from and written back to preferences under MOST_USED_TUTORIAL. The row-change paths check
   * it before they register the most-used tip.
   */
  private var showMostUsedTutorial: Boolean
  private val hsiProviders: MutableList<HsiProvider>
  private var swapClockWithWidget: Boolean
  private val hsiComparator: HsiComparator
  private var googleButton: GoogleButton? = null
  private var hideDesktopLabels: Boolean = false
  private var clockItem: AgendaClockItem? = null
  private var notificationItem: MediaHSI? = null
  /** The playing session, shown as notificationItem while the "Media player" setting is on. */
  private var mediaNotification: MediaControllerNotification? = null
  private var tutorialItem: TutorialItem? = null
  /**
   * Stays false while init builds the list, so callbacks that arrive during setup return early.
   */
  private var initialized: Boolean

  init {
    listener = itemAdapter
    widgetHsi = MostUsedAppsProvider(component, this)
    shortcutsHsi = ShortcutsHsiProvider(component, this)
    clockHsi = MediaSuggestionsCard(component, this)
    cards = ContextualSection(component, this)
    // The tip defaults to shown until its action stores false.
    showMostUsedTutorial = component.getPreferences().getBoolean(MOST_USED_TUTORIAL, true)
    val providers: Array<HsiProvider?> =
      arrayOfNulls<HsiProvider>(4)
    providers[0] = clockHsi
    providers[1] = cards
    providers[2] = widgetHsi
    providers[3] = shortcutsHsi
    // This order sets which provider findHomeInfo asks first. The first non-null item wins.
    hsiProviders = providers.filterNotNull().toMutableList()
    swapClockWithWidget =
      component.getPreferences().getBoolean(SWAP_CLOCK_WITH_WIDGET, false)
    hsiComparator = HsiComparator()
    googleButton = createGoogleButton()
    // Passing false only reads the preference. The list is still empty here, so no row needs
    // updating, and the flag must be set before rebuildHsiList creates rows.
    setHideDesktopLabels(false)
    component.tipRegistry.addListener(this)
    component.stateTracker.registerListener(this)
    // The list is built before initialized is set. Changes that arrive in the meantime are covered
    // by this full rebuild.
    rebuildHsiList()
    initialized = true
    component.getTimeTicker().register(this)
    component.getPreferences().registerOnSharedPreferenceChangeListener(this)
    GestureHandler.setListener(this)
    clockHsi.refreshVisibility()
  }

  /**
   * The flag always comes from preferences. The argument only decides whether existing rows are
   * updated and, if this screen is shown, all of them are rebound.
   */
  fun setHideDesktopLabels(z: Boolean) {
    hideDesktopLabels =
      getAppContext().getPreferences().getBoolean("dralalio.launcher.key.HIDE_DESKTOP_LABELS", false)
    if (z) {
      for (item in getItems()) {
        item.setHideLabels(hideDesktopLabels)
      }
      if (isHsiTrackingEnabled()) {
        getListView().onItemsRefreshed()
      }
    }
  }

  /**
   * Takes one step on the sorted list. If no row with the same type and priority exists, the item
   * is inserted at the slot IndexUtils.insertionIndex derives from the negative search result. If
   * one exists, z true replaces it and z false removes it. A non-HsiItem throws.
   */
  private fun updateHsiList(item: ListItem, z: Boolean) {
    if (item !is HsiItem) {
      throw RuntimeException()
    }
    val z1 = isHsiTrackingEnabled()
    // binarySearch returns the row's index, or -(insertion point) - 1 when no match exists, so -3
    // means "not present, belongs at 2".
    val i = indexOfHsi(item, getItems())
    if (i < 0) {
      val k = IndexUtils.insertionIndex(i)
      getItems().add(k, item)
      if (z1) {
        listener.onItemInserted(k)
      }
    } else if (z) {
      getItems().set(i, item)
      if (z1) {
        listener.onItemChanged(i)
      }
    } else {
      getItems().removeAt(i)
      if (z1) {
        listener.onItemRemoved(i)
      }
    }
  }

  fun setNotificationItem(notification: MediaControllerNotification?) {
    mediaNotification = notification
    // The previous media row is unregistered first, whether it is then replaced or removed.
    notificationItem?.detach()
    // The "Media player" setting hides the row while the session goes on.
    if (notification != null && getAppContext().getPreferences().getBoolean(SHOW_MEDIA_PLAYER, true)) {
      val item = MediaHSI(getAppContext(), notification)
      updateHsiList(item, true)
      notificationItem = item
    } else {
      val item = notificationItem
      if (item != null) {
        updateHsiList(item, false)
        notificationItem = null
      }
    }

    // The logger is told whether a media row is now in the list.
    getAppContext().eventLogger.setHsiHighlighted(notificationItem != null)
  }

  /**
   * A null entry removes the widget row if one exists. Any other entry must be a WidgetEntry, or
   * the cast throws.
   */
  private fun updateWidgetItem(q: HomeEntry?) {
    if (q == null) {
      val item = tutorialItem
      if (item != null) {
        updateHsiList(item, false)
        tutorialItem = null
      }
    } else {
      val item =
        TutorialItem(getAppContext(), q as WidgetEntry)
      updateHsiList(item, true)
      tutorialItem = item
    }
  }

  /**
   * Moves, adds, replaces or removes the row for one entry, and returns whether the list changed.
   * The row u is found by a linear scan. Its index i equals the list size when no row is found.
   * Example: same-type rows A(p1), B(p3), C(p5), and B becomes priority 6. The search gives k = 3;
   * compare(B, new) = 3 - 6 < 0, so k becomes 2. B is removed, leaving [A, C], and the new row
   * goes in at 2.
   */
  private fun updateHomeInfo(q: HomeEntry): Boolean {
    if (!initialized) {
      return false
    }
    val z = isHsiTrackingEnabled()
    var u: HomeInfoHsi? = null
    val u1 = findHomeInfo(q)
    var i = 0
    for (row in getItems()) {
      if (row is HomeInfoHsi) {
        if (row.getEntry() == q) {
          u = row
          break
        }
      }
      i++
    }
    // The entry no longer maps to a row, so only an existing row is removed.
    if (u1 == null) {
      if (u != null) {
        getItems().removeAt(i)
        if (z) {
          listener.onItemRemoved(i)
        }
        return true
      }
      return false
    }
    val i1: Int = indexOfHsi(u1, getItems())
    var k: Int = IndexUtils.insertionIndex(i1)
    // A found item keeps its own index (the search result is not negative then).
    if (i1 >= 0) k = i1
    if (u == null) {
      getItems().add(k, u1)
      if (z) {
        listener.onItemInserted(k)
      }
      return true
    }
    // Same slot, so the row is replaced in place and no move is reported.
    if (i == k) {
      getItems().set(i, u1)
      if (z) {
        listener.onItemChanged(i)
      }
      return true
    }
    val compare = hsiComparator.compare(u, u1)
    getItems().removeAt(i)
    if (compare < 0) {
      // The old row sat before the target slot, so removing it shifts the target down by one.
      k--
    }
    getItems().add(k, u1)
    if (z) {
      getListView().onItemMoved(i, k)
    }
    return true
  }

  private fun indexOfHsi(item: ListItem, list: List<ListItem>): Int {
    return Collections.binarySearch(list, item, hsiComparator)
  }

  private fun updateHomeInfos(list: List<HomeEntry>) {
    for (q in list) {
      updateHomeInfo(q)
    }
  }

  /**
   * Asks the providers in list order and applies the hidden-labels setting to the first item
   * created.
   */
  private fun findHomeInfo(q: HomeEntry): HomeInfoHsi? {
    for (o in hsiProviders) {
      val u: HomeInfoHsi? = o.createItem(q)
      if (u != null) {
        if (hideDesktopLabels) {
          u.setHideLabels(true)
        }
        return u
      }
    }
    return null
  }

  /**
   * Rebinds the clock row, found by equality. If the list is not empty and has no clock row, an
   * error is logged.
   */
  private fun revealClockHsi() {
    val size = getItems().size
    for (i in 0 until size) {
      if (getItems()[i] == clockItem) {
        getListView().onItemRevealed(i)
        return
      }
    }
    if (!getItems().isEmpty()) {
      ErrorLog.log(RuntimeException("ClockHSI not found, hsiList: " + getItems()))
    }
  }

  private fun setShowMostUsedTutorial(z: Boolean) {
    showMostUsedTutorial = z
    // apply writes in the background; the field has already been changed for this session.
    val editor = getAppContext().getPreferences().edit()
    editor.putBoolean(MOST_USED_TUTORIAL, z)
    editor.apply()
  }

  /**
   * Rebinds the widget row if it is in the list.
   */
  fun onSettingsOpened() {
    if (tutorialItem != null) {
      val size: Int = getItems().size
      for (i in 0 until size) {
        if (getItems()[i] == tutorialItem) {
          getListView().onItemRevealed(i)
          return
        }
      }
    }
  }

  override fun onPause() {
    super.onPause()
    getAppContext().getScrollbar().setVisible(false)
  }

  fun getCards(): ContextualSection {
    return cards
  }

  /**
   * z true passes 2 to onItemChanged as the change argument; z false rebinds the whole row. An
   * item that is not in the list is ignored.
   */
  fun updateMediaItem(item: MediaHSI, z: Boolean) {
    val i = indexOfHsi(item, getItems())
    if (i < 0) {
      return
    }
    if (z) {
      listener.onItemChanged(i, 2)
    } else {
      listener.onItemChanged(i)
    }
  }

  override fun buildTip(f: Tip.Builder): Tip {
    // This screen builds only the most-used tip; any other type throws IllegalArgumentException.
    require(f.provider.getType() == TipType.MOST_USED_EXPLANATION)
    return Tip(
      f,
      R.string.tutorial_recently_used,
      iconRid = R.drawable.ic_outline_clock_24dp,
      type = WidgetType.MOST_USED_INFO,
      action = { _: View -> setShowMostUsedTutorial(false) })
  }

  override fun getGoogleButton(): GoogleButton? {
    return googleButton
  }

  /**
   * Null when the preference is off or the drawable cannot be loaded.
   */
  private fun createGoogleButton(): GoogleButton? {
    val z =
      getAppContext().getPreferences().getBoolean("dralalio.launcher.key.GOOGLE_BUTTON", false)
    if (!z) return null
    val drawable: Drawable? =
    getAppContext().context.getDrawable(R.drawable.ic_google)
    return if (drawable != null) GoogleButton(drawable) else null
  }

  override fun onLayoutChanged(layout: LauncherPanelLayout) {
    super.onLayoutChanged(layout)
    // The clock row is rebuilt after each layout change and replaces the one with the same sort
    // key.
    recreateClockItem()
  }

  fun refreshHomeInfos(list: List<HomeEntry>) {
    updateHomeInfos(list)
    showMostUsedTutorial()
  }

  override fun supportsTutorial(): Boolean {
    return true
  }

  private fun showMostUsedTutorial() {
    if (showMostUsedTutorial) getAppContext().tipRegistry.register(TipType.MOST_USED_EXPLANATION, this)
  }

  override fun onResume() {
    super.onResume()
    getAppContext().getScrollbar().setVisible(true)
    getAppContext().getScrollbar().refresh()
  }

  // Rebuilds the item list from all providers, skipping entries that are already present.
  private fun rebuildHsiList() {
    // Clearing first means rows from earlier builds never survive.
    getItems().clear()
    for (u: HsiProvider in hsiProviders) {
      // The size is read before this provider's entries are added, so the duplicate check covers
      // only rows from earlier providers.
      val size = getItems().size
      for (q in u.getItems()) {
        var i = 0
        while (i < size) {
          val row = getItems()[i]
          if (row is HomeInfoHsi && row.getEntry() == q) {
            break
          }
          i++
        }
        if (i == size) {
          val u1: HomeInfoHsi? = u.createItem(q)
          if (u1 != null) {
            if (hideDesktopLabels) {
              u1.setHideLabels(true)
            }
            getItems().add(u1)
          }
        }
      }
    }
    // The lookups below search the list by type and priority, so it must be sorted first.
    getItems().sortWith(hsiComparator)
    // Tips, the widget row and the clock row are added after the sort, because each one goes in
    // through a binary search.
    showMostUsedTutorial()
    for (request in getAppContext().tipRegistry.getActive()) {
      addTutorial(request)
    }
    updateWidgetItem(getAppContext().stateTracker.getCurrentEntry())
    recreateClockItem()
  }

  override fun addTutorial(request: TipRequest) {
    // The registry may decline to build a tip, and then nothing is added.
    val tip = getAppContext().tipRegistry.buildTip(request) ?: return
    updateHsi(tip, true)
  }

  override fun removeTutorial(request: TipRequest) {
    val type = request.getType()
    val tip = getItems().firstOrNull { it is Tip && it.tipType == type }
    if (tip != null) {
      updateHsi(tip, false)
    }
  }

  override fun shouldShowTip(type: TipType): Boolean {
    require(type == TipType.MOST_USED_EXPLANATION)
    // True only if the tip is still enabled, the favorites list is not empty, and a most-used row
    // is in the list. Every row is cast to HsiItem.
    if (showMostUsedTutorial && !getAppContext().stateTracker.getFavorites().isEmpty()) {
      if (getItems().any { (it as HsiItem).type == WidgetType.MOST_USED }) {
        return true
      }
    }
    return false
  }

  /**
   * Each call builds a new clock row carrying the current swap flag. updateHsi replaces the row
   * with the same sort key, or inserts a new one.
   */
  fun recreateClockItem() {
    val m = AgendaClockItem(getAppContext(), swapClockWithWidget,
      0)
    updateHsi(m, true)
    clockItem = m
  }

  /** The widget row dragged past the clock (or the clock past it) swaps the two; the order is kept. */
  override fun onItemMoved(from: Int, to: Int): Boolean {
    val rows = listOf(getItems()[from], getItems()[to])
    // Needs one widget row and one clock row among the two; any other drag is left to the caller.
    if (rows.none { it is TutorialItem } || rows.none { it is AgendaClockItem }) return false
    toggleSwapClockWithWidget()
    return true
  }

  /** Settings' "Move the widget": at the list's next layout, the widget row starts a drag. False without a home widget. */
  fun startWidgetDrag(): Boolean {
    // Returns false when there is no widget row, or when the root view is not a RecyclerView.
    val item = tutorialItem ?: return false
    val list = getAppContext().rootView as? RecyclerView ?: return false
    // The next layout has the root screen's rows (the return home may have just changed them).
    list.requestLayout()
    list.doOnNextLayout {
      // The index is looked up inside the callback, so it reflects the list at that layout.
      list.findViewHolderForAdapterPosition(getItems().indexOf(item))?.let { getAppContext().touchHelper.startDrag(it) }
    }
    return true
  }

  fun toggleSwapClockWithWidget() {
    val m = clockItem
    if (m != null) {
      // The current clock row is taken out before the flag flips, so only the new row remains.
      updateHsiList(m, false)
    }
    swapClockWithWidget = !swapClockWithWidget
    val editor = getAppContext().getPreferences().edit()
    editor.putBoolean(SWAP_CLOCK_WITH_WIDGET, swapClockWithWidget)
    editor.apply()
    recreateClockItem()
  }

  override fun onItemInserted(i: Int, q: HomeEntry) {
    if (!initialized) {
      return
    }
    clockHsi.onItemInserted(i)
    shortcutsHsi.onItemInserted(i)
    val jed = ArrayList<HomeEntry>()
    // getPrimaryOrder has eight lists, so i must be in 0..7. The new entry and, for every index
    // but 6, the favorites are refreshed along with that list's entries.
    jed.addAll(getAppContext().getNavigator().getPrimaryOrder()[i].getItems())
    jed.add(q)
    if (i != 6) {
      jed.addAll(getAppContext().getNavigator().getFavorites().getItems())
    }
    refreshHomeInfos(jed)
  }

  override fun onItemRemoved(i: Int, q: HomeEntry) {
    if (!initialized) {
      return
    }
    clockHsi.onItemInserted(i)
    shortcutsHsi.onItemInserted(i)
    val jed = ArrayList<HomeEntry>()
    // The removed entry is not added; the refresh drops its row because findHomeInfo no longer
    // creates one for it.
    jed.addAll(getAppContext().getNavigator().getPrimaryOrder()[i].getItems())
    if (i != 6) {
      jed.addAll(getAppContext().getNavigator().getFavorites().getItems())
    }
    refreshHomeInfos(jed)
  }

  override fun onItemReplaced(i: Int, q: HomeEntry?, q1: HomeEntry?) {
    // Only index 5 changes the widget row; the new entry may be null to remove it.
    if (i == 5) {
      updateWidgetItem(q1)
    }
  }

  override fun onItemsChanged(i: Int, list: List<HomeEntry>, list1: List<HomeEntry>) {
    if (!initialized) {
      return
    }
    super.onItemsChanged(i, list, list1)
    clockHsi.onItemInserted(i)
    shortcutsHsi.onItemInserted(i)
    // The old entries and new entries are both refreshed, so rows of removed entries are dropped
    // and rows of added entries are created.
    val jed = ArrayList<HomeEntry>(list1.size)
    jed.addAll(list)
    jed.addAll(list1)
    if (i != 6) {
      jed.addAll(getAppContext().getNavigator().getFavorites().getItems())
    }
    refreshHomeInfos(jed)
  }

  fun onStateChangedEntry(notification: NotificationInfo) {
    notificationItem?.onNotificationChanged(notification)
  }

  /** The list as this screen moves and rebinds its rows while it is shown. */
  private inner class ListView {
    fun onItemsRefreshed() = adapter.notifyAllChanged()
    /**
     * A reveal is a plain rebind of that row.
     */
    fun onItemRevealed(i: Int) = listener.onItemChanged(i)
    fun onItemMoved(i: Int, k: Int) = listener.notifyItemMoved(i, k)
    fun getShownScreen(): Screen = adapter.getScreen()
  }

  private fun getListView() = ListView()

  /** The adapter shows this screen's list only while it is the current screen. */
  override fun isHsiTrackingEnabled(): Boolean = adapter.getScreen() === this

  override fun isRemovable(): Boolean {
    return false
  }

  fun updateHsi(item: ListItem, z: Boolean) {
    updateHsiList(item, z)
    showMostUsedTutorial()
  }

  override fun onHsiChanged(list: List<HomeEntry>, list1: List<HomeEntry>, list2: List<HomeEntry>) {
    if (!initialized) {
      return
    }
    if (isHsiTrackingEnabled()) {
      // Changed entries in the second list trigger a full rebind.
      if (list1.isNotEmpty()) {
        getListView().onItemsRefreshed()
      }
    }
    val z = list2.isNotEmpty()
    if (z) {
      // The providers are updated first, so the rows created in the refresh reflect the new state.
      for (u in hsiProviders) {
        u.onHsiChanged(list2)
      }
      val jed = ArrayList<HomeEntry>()
      jed.addAll(list2)
      jed.addAll(getAppContext().getNavigator().getFavorites().getItems())
      refreshHomeInfos(jed)
    }
  }

  override fun onSettingsClosed(): Boolean {
    getAppContext().getScrollbar().refresh()
    return true
  }

  override fun onTick(l: Long) {
    // Runs on each time tick, but only while this screen is shown.
    if (getListView().getShownScreen() == this) {
      revealClockHsi()
    }
  }

  fun getShortcutsHsi(): ShortcutsHsiProvider {
    return shortcutsHsi
  }

  override fun onReset() {
    revealClockHsi()
  }

  override fun onDetach() {
    super.onDetach()
    // Undoes each registration made in init. The gesture handler keeps a single listener, so it is
    // cleared.
    getAppContext().stateTracker.unregisterListener(this)
    getAppContext().getTimeTicker().unregister(this)
    getAppContext().getPreferences().unregisterOnSharedPreferenceChangeListener(this)
    getAppContext().tipRegistry.removeListener(this)
    GestureHandler.setListener(null)
  }

  override fun onSwipeDown() {
    VoiceSearchLauncher.startGoogleSearch(getAppContext().context)
  }

  override fun onSwipeUp() {
    VoiceSearchLauncher.startVoiceSearch(getAppContext().context)
  }

  override fun onDoubleTap(): Boolean {
    VoiceSearchLauncher.startAssistant(getAppContext().context)
    return true
  }

  override fun onSharedPreferenceChanged(
    preferences: SharedPreferences,
    str: String?) {
    if (str == "dralalio.launcher.key.GOOGLE_BUTTON") {
      // The back handler is told about the change after the new button is set.
      setGoogleButton(createGoogleButton())
      getAppContext().backHandler.notifyAllChanged()
    }
    // Re-applies the stored session so the media row follows the setting at once.
    if (str == SHOW_MEDIA_PLAYER) setNotificationItem(mediaNotification)
  }

  override fun setGoogleButton(z: GoogleButton?) {
    googleButton = z
  }

  companion object {
    val MOST_USED_TUTORIAL: String =
      "dralalio.launcher.key.SHOW_MOST_USED_TUTORIAL"
    val SWAP_CLOCK_WITH_WIDGET: String =
      "dralalio.launcher.key.SWAP_CLOCK_WITH_WIDGET"
    const val SHOW_MEDIA_PLAYER = "dralalio.launcher.key.SHOW_MEDIA_PLAYER"
  }
}

// The component's parts under the names the home screen reaches them by.
private fun AppComponent.getPreferences(): SharedPreferences = prefs
private fun AppComponent.getNavigator(): StateTracker = stateTracker
private fun AppComponent.getScrollbar(): ScrollbarController = scrollbar
/**
 * Builds eight lists, for indices 0 to 7, on every call.
 */
private fun StateTracker.getPrimaryOrder(): List<List<ItemInfo>> = List(8) { getItems(it) }
private fun List<ItemInfo>.getItems(): List<ItemInfo> = this
private fun VoiceSearchLauncher.startVoiceSearch(context: Context) = startVoiceCommand(context)
private fun VoiceSearchLauncher.startAssistant(context: Context) = startTextAssist(context)
private fun AppComponent.getTimeTicker(): EventBus = eventBus
private fun EventBus.register(listener: EventBus.TickListener) = addTickListener(listener)
private fun EventBus.unregister(listener: EventBus.TickListener) = removeTickListener(listener)
/**
 * Rows that are not HsiItem are skipped.
 */
private fun ListItem.setHideLabels(hide: Boolean) = (this as? HsiItem)?.setHideLabels(hide)
private fun MediaHSI.detach() = unregister()


/*
 * Drives a RecyclerView of tiles: the adapter holds a list of TileItem, builds a holder class for
 * each view type, and passes binding, clicks and drag events to the item at the holder's current
 * position. setItems replaces the list, either by announcing a full remove and insert or by
 * running DiffUtil over isSameItem and isSameContent. Holders register their click targets with
 * the adapter from their constructors, so each view gets its listeners once and looks up its row
 * only when tapped. Whether a row may be dragged or moved is decided by host.backHandler, and
 * holders start drags through host.touchHelper.
 */
package app.purchase

import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.R
import dralalio.launcher.core.AppComponent
import dralalio.launcher.notification.NotificationTile
import dralalio.launcher.util.IndexUtils
import dralalio.launcher.util.SwitchCaseException
import dralalio.launcher.widget.WidgetTile
import dralalio.launcher.widget.WidgetViewHolder
import com.google.android.material.chip.ChipGroup
import java.io.Serializable

/**
 * Serves both as the data source and as the ItemClickListener and ItemDragCallbacks that holders
 * and the drag helper call back into, so every callback resolves its item through itemList at call
 * time.
 */
class ItemAdapter(
	private val host: AppComponent
) : RecyclerView.Adapter<ItemAdapter.TileViewHolder>(), ItemDragCallbacks, Serializable, ItemClickListener {
	/**
	 * Replaced only through setItems; callers read it but cannot assign it, which keeps the list
	 * and the notifications sent for it in step.
	 */
	var itemList = emptyList<TileItem>()
		private set

	init {
		host.dialogs
	}

	fun getItems(): List<TileItem> = itemList

	// The home screen's names for the row notifications; onItemChanged(i, payload) rebinds row i.
	fun onItemInserted(i: Int) = notifyItemInserted(i)

	fun onItemChanged(i: Int) = notifyItemChanged(i)

	fun onItemRemoved(i: Int) = notifyItemRemoved(i)

	fun onItemChanged(i: Int, payload: Int) = notifyItemChanged(i, payload)

	private fun removeAllItems() {
		notifyItemRangeRemoved(0, itemList.size)
	}

	private fun insertAllItems() {
		notifyItemRangeInserted(0, itemList.size)
	}

	/**
	 * A range change with no payload makes RecyclerView call the two-argument bind path, so every
	 * row is fully rebound by its item.
	 */
	fun notifyAllChanged() {
		notifyItemRangeChanged(0, itemList.size)
	}

	/**
	 * With stable ids, getItemId must return a value that stays the same for an item across list
	 * swaps and differs between items at the same time.
	 */
	init {
		setHasStableIds(true)
	}

	override fun onViewRecycled(holder: TileViewHolder) {
		onRecycle(holder)
	}

	/**
	 * Clears any running view animation so a recycled view does not carry it into the row it is
	 * bound to next.
	 */
	fun onRecycle(holder: TileViewHolder) {
		super.onViewRecycled(holder)
		holder.clearAnimation()
	}

	/**
	 * Linear scan that compares only AppItem entries by info and returns the first match, or -1
	 * when the list is empty or nothing matches.
	 */
	fun findPositionOf(info: ItemInfo): Int {
		for ((i, item) in itemList.withIndex()) {
			if (item is AppItem && item.info == info) {
				return i
			}
		}
		return -1
	}

	/**
	 * The listener is installed once, when the holder is created, and reads bindingAdapterPosition
	 * on each click, so a holder that has moved acts for its current row; NO_POSITION appears
	 * while the row is being removed or updates are pending, and the click is then dropped.
	 */
	override fun onItemClick(holder: TileViewHolder, view: View) {
		view.setOnClickListener {
			val position = holder.bindingAdapterPosition
			if (position != RecyclerView.NO_POSITION) {
				itemList[position].onClick(holder, it)
			}
		}
	}

	override fun onItemLongClick(holder: TileViewHolder, view: View) {
		view.setOnLongClickListener {
			handleLongClick(holder, it)
		}
	}

	/**
	 * Returns false when the row has no position, so the long press is not consumed.
	 */
	fun handleLongClick(holder: TileViewHolder, view: View): Boolean {
		val position = holder.bindingAdapterPosition
		return if (position != RecyclerView.NO_POSITION) {
			itemList[position].onLongClick(holder, view)
		} else false
	}

	override fun getItemId(position: Int): Long {
		return itemList[position].id
	}

	override fun onBindViewHolder(holder: TileViewHolder, position: Int) {
		bindItem(holder, position)
	}

	override fun onBindViewHolder(holder: TileViewHolder, position: Int, payloads: MutableList<Any>) {
		bindItemWithPayloads(holder, position, payloads)
	}

	fun bindItem(holder: TileViewHolder, i: Int) {
		itemList[i].bind(holder)
	}

	/**
	 * An empty payload list means a full rebind, as RecyclerView expects. Otherwise each payload
	 * is matched on its own: for example onItemChanged(i, 3) arrives here as [3] and calls
	 * onPayload only if the item is a NotificationTile. A payload whose target type the item does
	 * not have is silently skipped by the safe casts.
	 */
	fun bindItemWithPayloads(holder: TileViewHolder, i: Int, list: List<Any>) {
		if (list.isEmpty()) {
			itemList[i].bind(holder)
			return
		}
		val item = itemList[i]
		for (payload in list) {
			if (payload == null) continue
			when {
				payload == 1 -> (item as? ResultListener)?.onResult(holder)
				payload == 3 -> (item as? NotificationTile)?.onPayload(holder)
				payload == 2 -> (item as? MediaHSI)?.bind(holder)
			}
		}
	}

	override fun getItemViewType(position: Int): Int {
		return itemList[position].viewType
	}

	/**
	 * A row is pinned exactly when the back handler reports it is not draggable.
	 */
	override fun isItemPinned(item: TileItem): Boolean {
		return !host.backHandler.isDraggable(item)
	}

	override fun onItemMove(from: Int, to: Int): Boolean {
		return host.backHandler.canMoveItem(from, to)
	}

	/**
	 * Passes both the row's current position and the drag progress to its item.
	 */
	override fun onDragged(holder: TileViewHolder, progress: Int) {
		val position = holder.bindingAdapterPosition
		if (position != RecyclerView.NO_POSITION) {
			itemList[position].onItemMoved(position, progress)
		}
	}

	/**
	 * Rebinds the row at its final position so its normal look is restored after the drag.
	 */
	override fun onDragEnd(holder: TileViewHolder) {
		val position = holder.bindingAdapterPosition
		if (position != RecyclerView.NO_POSITION) {
			notifyItemChanged(position)
		}
	}

	override fun onItemCleared(holder: TileViewHolder) {
		host.storage.clear()
	}

	override fun onItemDropped(holder: RecyclerView.ViewHolder) {
		host.backHandler.finishMove()
	}

	/**
	 * Only IconViewHolder rows are handled; other holders are ignored. A holder with no current
	 * row is logged as an error rather than thrown.
	 */
	override fun loadIcon(holder: TileViewHolder, reload: Boolean) {
		val item = itemAt(holder)
		val iconHolder = holder as? IconViewHolder
		if (iconHolder != null) {
			// flag 4 marks items whose icon is loaded here
			if (item != null && (item.flags and 4) != 0) {
				(item as AppItem).info.setImageAsync(iconHolder)
			} else if (item == null) {
				ErrorLog.log(RuntimeException("hsi == null || viewHolder.iconImageView == null"))
			}
		}
	}

	/**
	 * Returns null both when the holder has no position and when its position lies beyond the
	 * current list, which can happen right after the list has shrunk.
	 */
	override fun itemAt(holder: RecyclerView.ViewHolder): TileItem? {
		val position = holder.bindingAdapterPosition
		return if (position != RecyclerView.NO_POSITION && position < itemList.size) itemList[position] else null
	}

	override fun getItemCount(): Int {
		return itemList.size
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TileViewHolder {
		return create(host, this, parent, viewType)
	}

	/**
	 * Three cases in order: an empty current list only needs an insert of the new rows;
	 * fullRefresh first reports removal of the old size before swapping, so the removed count
	 * matches what RecyclerView has; otherwise the diff is computed against the old list, then
	 * itemList is assigned before dispatch so getItemCount and binds during the updates see the
	 * new list.
	 */
	fun setItems(list: List<TileItem>, fullRefresh: Boolean) {
		when {
			itemList.isEmpty() -> {
				itemList = list
				insertAllItems()
			}
			fullRefresh -> {
				removeAllItems()
				itemList = list
				insertAllItems()
			}
			else -> {
				val diffResult = DiffUtil.calculateDiff(TileDiffCallback(itemList, list))
				itemList = list
				diffResult.dispatchUpdatesTo(this)
			}
		}
	}

	companion object {
		/**
		 * Called with the adapter itself as itemClickListener, so every holder's click and
		 * long-click routes back to the row lookup above.
		 */
		fun create(
			host: AppComponent,
			itemClickListener: ItemClickListener,
			parent: ViewGroup,
			viewType: Int
		): TileViewHolder {
			// Each view type maps to one holder class and layout. Types 1, 8, 27, 16 and 22 are
			// built with listeners off, and 9, 15 and 24 turn off automatic icon loading. Any
			// number not listed, such as 7 or 21, throws SwitchCaseException.
			return when (viewType) {
				0 -> IconViewHolder(host, itemClickListener,
					LayoutInflater.from(parent.context).inflate(R.layout.tile_default, parent, false)
				)
				1 -> TileViewHolder(host, itemClickListener,
					LayoutInflater.from(parent.context).inflate(R.layout.tile_padding, parent, false), false
				)
				2 -> ClockTile(host, itemClickListener, parent)
				3 -> InfoViewHolder(host, itemClickListener, parent)
				4 -> PreviewViewHolder(host, itemClickListener,
					LayoutInflater.from(parent.context).inflate(R.layout.tile_preview_notification, parent, false), true, true
				)
				5 -> NotificationViewHolder(host, itemClickListener, parent)
				6 -> MediaNotificationTile(host, itemClickListener, parent)
				8 -> HeaderViewHolder(host, itemClickListener,
					LayoutInflater.from(parent.context).inflate(R.layout.tile_section_header, parent, false), false
				)
				9 -> IconViewHolder(host, itemClickListener,
					LayoutInflater.from(parent.context).inflate(R.layout.actions_tile_default, parent, false), autoLoadIcon = false
				)
				10 -> CheckableViewHolder(host, itemClickListener, parent)
				11 -> DragHandleViewHolder(host, itemClickListener, parent)
				12 -> TileViewHolder(host, itemClickListener,
					LayoutInflater.from(parent.context).inflate(R.layout.tile_divider_search_blacklist, parent, false)
				)
				13 -> HeaderViewHolder(host, itemClickListener,
					LayoutInflater.from(parent.context).inflate(R.layout.action_tile_empty_state, parent, false)
				)
				14 -> HeaderViewHolder(host, itemClickListener,
					LayoutInflater.from(parent.context).inflate(R.layout.tile_text_only, parent, false)
				)
				15 -> IconViewHolder(host, itemClickListener,
					LayoutInflater.from(parent.context).inflate(R.layout.tile_custom_icon, parent, false), autoLoadIcon = false
				)
				16 -> TextIconItem(host, itemClickListener,
					LayoutInflater.from(parent.context).inflate(R.layout.tile_widget_preview_secondary, parent, false), false
				)
				17 -> WidgetTile(host, itemClickListener, parent)
				18 -> WidgetViewHolder(host, itemClickListener,
					LayoutInflater.from(parent.context).inflate(R.layout.tile_widget_home, parent, false)
				)
				// Same layout as type 9, but with automatic icon loading left on.
				19 -> IconViewHolder(host, itemClickListener,
					LayoutInflater.from(parent.context).inflate(R.layout.actions_tile_default, parent, false)
				)
				20 -> WidgetViewHolder(host, itemClickListener,
					LayoutInflater.from(parent.context).inflate(R.layout.actions_tile_widget, parent, false)
				)
				22 -> HintRowHolder(host, itemClickListener, parent, false)
				23 -> IconViewHolder(host, itemClickListener,
					LayoutInflater.from(parent.context).inflate(R.layout.tile_search_sesame, parent, false)
				)
				24 -> IconViewHolder(host, itemClickListener,
					LayoutInflater.from(parent.context).inflate(R.layout.tile_shortcut_preview_header, parent, false), autoLoadIcon = false
				)
				25 -> BadgedTile(host, itemClickListener, parent)
				26 -> SecondaryButtonViewHolder(host, itemClickListener, parent,
					host.context.getDrawable(R.drawable.ic_outline_delete_24dp)
				)
				27 -> HeaderViewHolder(host, itemClickListener,
					LayoutInflater.from(parent.context).inflate(R.layout.tile_search_field, parent, false), false
				)
				else -> throw SwitchCaseException(viewType)
			}
		}
	}

	/**
	 * DiffUtil first pairs rows through isSameItem and asks isSameContent only for paired rows; a
	 * pair that fails the second check is sent as a change, an unpaired row as a remove or insert.
	 */
	private class TileDiffCallback(
		private val oldList: List<TileItem>,
		private val newList: List<TileItem>
	) : DiffUtil.Callback() {

		override fun getOldListSize(): Int {
			return oldList.size
		}

		override fun getNewListSize(): Int {
			return newList.size
		}

		override fun areItemsTheSame(oldPosition: Int, newPosition: Int): Boolean {
			return oldList[oldPosition].isSameItem(newList[newPosition])
		}

		override fun areContentsTheSame(oldPosition: Int, newPosition: Int): Boolean {
			return oldList[oldPosition].isSameContent(newList[newPosition])
		}
	}

	/**
	 * With bindListeners false the root view gets no click or long-click handlers, so the row is
	 * inert unless a subclass wires its own targets.
	 */
	open class TileViewHolder(
		protected val host: AppComponent, clickListener: ItemClickListener, view: View,
		bindListeners: Boolean = true
	) : RecyclerView.ViewHolder(view) {

		init {
			if (bindListeners) {
				clickListener.onItemClick(this, view)
				clickListener.onItemLongClick(this, view)
			}
		}

		/**
		 * Base rows are never draggable; subclasses override this to allow it.
		 */
		open fun isDraggable() = false

		/** A row that leaves by its own swipe animation, so the remove animation is skipped. */
		open val isDismissable: Boolean get() = false

		fun clearAnimation() {
			itemView.clearAnimation()
		}

		override fun toString(): String {
			return "Gw7v2zWyf/AqaQ()"
		}
	}

	class HeaderViewHolder(host: AppComponent, clickListener: ItemClickListener, view: View,
		bindListeners: Boolean = true
	) : TileViewHolder(host, clickListener, view, bindListeners) {
		val headerText: TextView = itemView.findViewById(R.id.header_text_view)
	}

	/**
	 * Pressing the handle starts a drag at once, on ACTION_DOWN, instead of after a long press.
	 * The listener returns false, so the touch still reaches the view's own click handling.
	 */
	class DragHandleViewHolder(
		host: AppComponent, clickListener: ItemClickListener, group: ViewGroup
	) : SecondaryButtonViewHolder(host, clickListener, group,
		host.context.getDrawable(R.drawable.ic_outline_drag_indicator_24dp)) {

		init {
			touchBounds.setOnTouchListener { _, event ->
				if (event.action == MotionEvent.ACTION_DOWN) {
					host.touchHelper.startDrag(this@DragHandleViewHolder)
				}
				false
			}
		}
	}

	/**
	 * Besides whatever the parent constructor wires, the click listener is also attached to
	 * touchBounds, so tapping the button area runs the same row click as the tile.
	 */
	open class SecondaryButtonViewHolder(
		host: AppComponent, clickListener: ItemClickListener, group: ViewGroup, drawable: Drawable?
	) : IconViewHolder(host, clickListener,
		LayoutInflater.from(group.context).inflate(R.layout.tile_secondary_button, group, false)
	) {
		val touchBounds: View = itemView.findViewById(R.id.button_touch_bounds)
		private val buttonIcon: ImageView = itemView.findViewById(R.id.button_icon)

		init {
			buttonIcon.setImageDrawable(drawable)
			clickListener.onItemClick(this, touchBounds)
		}

		override fun toString(): String {
			return "AAj8zR+xdsImfkMsZJ1XYHI{" + super.toString() + "}"
		}
	}

	/**
	 * touchBounds is nullable because the layout may not contain it; when it is absent the row
	 * gets no extra click target and no drag-on-press.
	 */
	class CheckableViewHolder(
		host: AppComponent, clickListener: ItemClickListener, group: ViewGroup
	) : IconViewHolder(host, clickListener,
		LayoutInflater.from(group.context).inflate(R.layout.tile_checkable, group, false)
	) {
		val checkBox: CompoundButton = itemView.findViewById(R.id.compound_button)
		val touchBounds: View? = itemView.findViewById(R.id.button_touch_bounds)

		init {
			if (touchBounds != null) {
				clickListener.onItemClick(this, touchBounds)
				touchBounds.setOnTouchListener { _, event ->
					if (event.action == MotionEvent.ACTION_DOWN) {
						host.touchHelper.startDrag(this@CheckableViewHolder)
					}
					false
				}
			}
		}

		override fun toString(): String {
			return "Dg/vzxa8cfgqTV0BfLlcaWSv7w{" + super.toString() + "}"
		}
	}

	/**
	 * Both swipe directions are on by default; subclasses override the two methods to limit them
	 * per row type.
	 */
	open class SwipeViewHolder(host: AppComponent, clickListener: ItemClickListener, view: View,
		bindListeners: Boolean, autoLoadIcon: Boolean
	) : IconViewHolder(host, clickListener, view, bindListeners, autoLoadIcon) {
		val container: View = view.findViewById(R.id.container)
		val swipeContainer: View? = view.findViewById(R.id.swipe_container)
		private val startSwipeEnabled: Boolean = true
		private val endSwipeEnabled: Boolean = true

		open fun isStartSwipeEnabled() = startSwipeEnabled

		open fun isEndSwipeEnabled() = endSwipeEnabled

		override fun toString(): String {
			return "HhDj3BiZeucickcXXZhWckil8chHPA{" + super.toString() + "}"
		}
	}

	/**
	 * When expandable is true the expand button gets the row click listener too; type 4 passes
	 * true and NotificationViewHolder passes false. Start swipe follows hasArrow and end swipe
	 * follows expanded, which starts false.
	 */
	open class PreviewViewHolder(
		host: AppComponent, clickListener: ItemClickListener, view: View,
		expandable: Boolean, autoLoadIcon: Boolean
	) : SwipeViewHolder(host, clickListener, view, true, autoLoadIcon) {
		private val headerView: View = view.findViewById(R.id.header_view)
		val appNameText: TextView = headerView.findViewById(R.id.app_name_text)
		val timeDivider: TextView = headerView.findViewById(R.id.time_divider)
		val timeText: TextView = headerView.findViewById(R.id.time)
		val contentText: AppCompatTextView = view.findViewById(R.id.content_text_view)

		init {
			if (expandable) {
				clickListener.onItemClick(this, view.findViewById(R.id.expand_button))
			}
		}

		private val hasArrow: Boolean = true
		private var expanded = false

		override fun isStartSwipeEnabled(): Boolean {
			return hasArrow
		}

		override fun isEndSwipeEnabled(): Boolean {
			return expanded
		}

		override fun toString(): String {
			return "HRXv2hS4ZNogb10CYpJScWml8/pLK6MQPeNQfF8{" + super.toString() + "}"
		}
	}

	/**
	 * End swipe is governed by hasChips, overriding the expanded-based rule it inherits.
	 */
	class NotificationViewHolder(
		host: AppComponent, clickListener: ItemClickListener, group: ViewGroup
	) : PreviewViewHolder(host, clickListener,
		LayoutInflater.from(group.context).inflate(R.layout.actions_tile_notification, group, false),
		false, false) {
		val smallImage: ImageView = itemView.findViewById(R.id.small_image_view)
		val bigPicture: ImageView = itemView.findViewById(R.id.big_picture)
		val chipGroup: ChipGroup = itemView.findViewById(R.id.chip_group)
		private val hasChips = true

		override fun isEndSwipeEnabled(): Boolean {
			return hasChips
		}

		override fun toString(): String {
			return "CB/6zRO5dvABdEANbZhQZHSj8sJ0J7EvGuBYfUj5{" + super.toString() + "}"
		}
	}

	/**
	 * Built with listeners on, so the whole tile takes row clicks.
	 */
	class InfoViewHolder(
		host: AppComponent, clickListener: ItemClickListener, group: ViewGroup
	) : TileViewHolder(host, clickListener,
		LayoutInflater.from(group.context).inflate(R.layout.tile_info, group, false)
	) {
		private val background: View = itemView.findViewById(R.id.background_view)
		private val iconFrame: View = itemView.findViewById(R.id.icon_frame)
		val headerText: TextView = itemView.findViewById(R.id.header_text_view)
		val iconImage: ImageView = itemView.findViewById(R.id.icon_image_view)
		val action1Text: TextView = itemView.findViewById(R.id.action_1_text)

		init {
			// OR-ing the flag adds an underline while keeping any paint flags the layout already
			// set.
			action1Text.paintFlags = action1Text.paintFlags or Paint.UNDERLINE_TEXT_FLAG
			// Sizes the background and icon frame through host.sessions, so this tile matches the
			// host's icon dimensions.
			with(host) {
				sessions.scaleViewToIconSize(background)
				sessions.setViewSize(iconFrame)
			}
		}

		override fun toString(): String {
			return "BAnswyu0duMHdFgAboM{" + super.toString() + "}"
		}
	}
}

/*
 * Shows a details panel for one launcher item, anchored to a screen point: its icon, an editable
 * name, two option lists, and an info button that can give way to a restore button. The
 * constructor wires the views and starts background loads on the host's coroutine scope. The first
 * global layout places the panel vertically against the anchor's y and plays the entry animation,
 * and later layout changes place it again. Editing is set up when the name field first gains
 * focus; on dismiss a changed name goes to ItemInfoRenamer before the panel fades out.
 */
package app.purchase

import android.content.Intent
import android.graphics.Point
import android.graphics.Typeface
import android.net.Uri
import android.os.IBinder
import android.provider.Settings
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.view.ViewPropertyAnimator
import android.view.ViewTreeObserver
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.R
import dralalio.launcher.core.AppComponent
import dralalio.launcher.dialog.DialogBase
import dralalio.launcher.dialog.DialogHost
import dralalio.launcher.ui.MaxLayout
import dralalio.launcher.util.LauncherUtils
import dralalio.launcher.util.LauncherPanelLayout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Also listens for global layout on the root view, but only until the first pass, so the panel is
 * placed and animated once its height is known.
 */
internal class DetailsDialog(host: DialogHost, args: AnchoredDialog) : DialogBase<AnchoredDialog>(host, args, R.layout.dialog_details),
    ViewTreeObserver.OnGlobalLayoutListener
{
    // The later casts of this container to MaxLayout throw if it is some other ViewGroup.
    private fun getContentLayout(): ViewGroup = contentContainer as ViewGroup
    private fun getDialogLayout(): View = rootView
    @JvmName("launcherOf") private fun getLauncher(): AppComponent = launcher
    private fun getDialogArgs(): AnchoredDialog = args
    // Safe cast: null when the container is not a FrameLayout, which skips both the entry
    // animation and the transform reset in dismiss.
    private fun getFrameLayout(): FrameLayout? = contentContainer as? FrameLayout
    /** The dialog's exit: it fades out, then goes. */
    private fun getAnimationHelper(): ViewPropertyAnimator = contentContainer.animate().alpha(0f).setDuration(150)

    // True while the restore button is the one shown in place of the info button;
    // updateButtonStates compares against it so each swap animates only once.
    private var labelChanged: Boolean = false
    // Set once by ensureLabelHint; dismiss only considers renaming when it is true.
    private var editingEnabled: Boolean = false

    private val iconView: ImageView = getContentLayout().findViewById(R.id.icon_image_view)
    private val nameField: EditText = getContentLayout().findViewById(R.id.header_text_view)
    private val infoButton: View = getContentLayout().findViewById(R.id.info_button)
    private val restoreButton: View = getContentLayout().findViewById(R.id.restore_button)
    private val itemInfo: ShortcutVisuals = args.getItem()
    // Default label loaded in ensureLabelHint; until it arrives it stays empty, so any non-empty
    // name counts as a change.
    private var labelHint: String = ""

    init
    {
        // Removed again at the start of onGlobalLayout.
        getDialogLayout().viewTreeObserver.addOnGlobalLayoutListener(this)
        val recyclerView = getDialogLayout().findViewById<RecyclerView>(R.id.recycler_view)
        // Both lists get the same launcher, dialog and args and differ only in the boolean passed
        // to AppOptionsAdapter.
        recyclerView.setAdapter(AppOptionsAdapter(getLauncher(), this, args, false))
        recyclerView.setLayoutManager(LinearLayoutManager(recyclerView.getContext()))
        val recyclerView2 = getDialogLayout().findViewById<RecyclerView>(R.id.recycler_view_2)
        recyclerView2.setAdapter(AppOptionsAdapter(getLauncher(), this, args, true))
        recyclerView2.setLayoutManager(LinearLayoutManager(recyclerView2.getContext()))
        getDialogLayout().setVisibility(View.VISIBLE)
        val contentView = getContentLayout()
        contentView.visibility = View.VISIBLE

        val contentLayout: ViewGroup = getContentLayout()
        (contentLayout as MaxLayout).setMaxHeight(getLauncher().panelLayout.computeMaxCellHeight())
        // Gates renaming: icon taps and focus on the name field are enabled only when the item
        // reports isVisible().
        val canChange = itemInfo.isVisible()
        iconView.setImageDrawable(itemInfo.getIcon())

        // The icon set above shows at once; when the item is not selected, getOverlay() runs on
        // the IO dispatcher and its result replaces that icon.
        if (!itemInfo.isSelected())
        {
            // Load the full icon off the main thread, then swap it in
            host.launch {
                val drawable = withContext(Dispatchers.IO) {
                    itemInfo.getOverlay()
                }
                iconView.setImageDrawable(drawable)
            }
        }

        if (canChange)
        {
            iconView.setOnClickListener {
                startRename()
            }
        }

        // The info button stays in the layout as INVISIBLE rather than GONE, so it keeps its space
        // for non-ItemOp items.
        var canEdit = itemInfo is ItemOp

        infoButton.setVisibility(if (!canEdit) View.INVISIBLE else View.VISIBLE)
        if (canEdit) {
            infoButton.setOnClickListener { view ->
                // The app's page in the system settings (app info).
                val asInt = itemInfo as ItemInfo
                // Opens the system app-details screen for the package of the item's repository,
                // started in a new task.
                view.context.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", asInt.getRepository().packageName, null)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }
        }

        // An app showing an icon picked for it gets the restore button, which puts its default icon back.
        if (itemInfo is ItemOp) host.launch {
            // Only items with a stored custom icon row for this item id and the current icon pack
            // package continue; others keep the info button.
            if (withContext(Dispatchers.IO) { launcher.database.customIconDao().find(itemInfo.getRow().id, launcher.sessions.getIconPackPackage()) } == null) return@launch
            labelChanged = true
            infoButton.alpha = 0f
            restoreButton.alpha = 1f
            restoreButton.isClickable = true
            restoreButton.setOnClickListener {
                // The delete and icon refresh run on the launcher's scope, so they keep going
                // after close() below ends the dialog.
                launcher.launch {
                    withContext(Dispatchers.IO) { launcher.database.customIconDao().delete(itemInfo.getRow()) }
                    launcher.refreshIcon(itemInfo)
                }
                close()
            }
        }

        // Every layout change of the panel recomputes its top from the anchor's y and the panel's
        // current height.
        getContentLayout().addOnLayoutChangeListener { view, i, i2, i3, i4, i5, i6, i7, i8 ->
            run {
                val anchor: Point = args.getAnchor()
                val top: Int = getLauncher().panelLayout.computeLeftPosition(anchor.y, (getContentLayout() as MaxLayout).getHeight())
                (getContentLayout() as MaxLayout).setY(top.toFloat())
            }
        }
        val text = nameField
        text.setText(itemInfo.getTitle())
        text.setTypeface(text.typeface, Typeface.BOLD)
        text.setClickable(canChange)
        text.setFocusable(canChange)
        text.setRawInputType(InputType.TYPE_CLASS_TEXT)
        text.onFocusChangeListener =
            (object : View.OnFocusChangeListener {
                // Gaining focus sets up editing; losing it hides the soft keyboard, but only when
                // the decor view exists and has a window token.
                override fun onFocusChange(view: View, z: Boolean) {
                    if (z) {
                        ensureLabelHint()
                        return
                    }
                    val peekDecorView = host.activity.window.peekDecorView()
                    val windowToken: IBinder? = if (peekDecorView == null) null else peekDecorView.windowToken
                    if (windowToken == null) {
                        return
                    }
                    host.getInputMethodManager().hideSoftInputFromWindow(windowToken, 0)

                }
            }
                    )


    }


    // Runs on each focus gain, but the editingEnabled check means listeners are added and the
    // label is loaded only the first time.
    private fun ensureLabelHint()
    {
        if (editingEnabled)
        {
            return
        }
        editingEnabled = true
        nameField.addTextChangedListener(object : TextWatcher
        {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i2: Int, i3: Int)
            {
            }

            override fun onTextChanged(charSequence: CharSequence, i: Int, i2: Int, i3: Int)
            {
            }

            override fun afterTextChanged(editable: Editable?)
            {
                updateButtonStates()
            }
        })
        // Done clears focus, which hides the keyboard through the focus listener; other actions
        // are left to the default handling.
        nameField.setOnEditorActionListener(TextView.OnEditorActionListener { textView, i, keyEvent ->
            if (i == EditorInfo.IME_ACTION_DONE)
            {
                nameField.clearFocus()
                return@OnEditorActionListener true
            } else
            {
                return@OnEditorActionListener false
            }
        })
        // Replaces any earlier restore handler, so once editing has started the restore button
        // resets the name to the default label.
        restoreButton.setOnClickListener {
            nameField.setText(labelHint)
            nameField.clearFocus()
        }
        var item = getDialogArgs().getItem()
        // Resolve the default label in the background and show it as the hint
        launch {
            labelHint = withContext(Dispatchers.IO) {
                ItemInfoRenamer.getLabel(getLauncher(), item as ItemInfo)
            }
            nameField.hint = labelHint
            updateButtonStates()
        }
    }

    override fun onDismiss() {

    }

    override fun onLayoutChanged(screenDimensions: LauncherPanelLayout)
    {
        super.onLayoutChanged(screenDimensions)
        (getContentLayout() as MaxLayout).setMaxHeight(getLauncher().panelLayout.computeMaxCellHeight())
        val layout: FrameLayout = getContentLayout() as MaxLayout
        val current: LauncherPanelLayout = getLauncher().panelLayout
        val point: Point = getDialogArgs().getAnchor()
        layout.setY(current.computeLeftPosition(point.y, (getContentLayout() as MaxLayout).getHeight()).toFloat())
        getContentLayout().requestLayout()
    }

    // A rename only happens if editing started and the text differs from the item's title; then
    // the panel fades out and super.dismiss runs at the end of the fade.
    override fun dismiss()
    {
        if (editingEnabled)
        {
            val str: String = nameField.getText().toString()
            var equalsText: Boolean = str == itemInfo.getTitle()
            if (!equalsText)
            {
                var str2 = str as String?
                if (str.length == 0 || str == nameField.getHint())
                {
                    str2 = null
                }
                val launcher: AppComponent = getLauncher()
                ItemInfoRenamer(launcher, itemInfo as ItemInfo, str2)
                getLauncher().eventLogger.logEvent("details_rename")

            }
        }
        var eFrameLayout = getFrameLayout()
        if (eFrameLayout != null)
        {
            LauncherUtils.clearTransforms(eFrameLayout)
        }
        // Closing is delayed until the fade-out ends.
        getAnimationHelper().withEndAction {

            super.dismiss()

        }


    }

    override fun onGlobalLayout()
    {
        // Removing first keeps this a one-time step even though layout passes repeat.
        getDialogLayout().viewTreeObserver.removeOnGlobalLayoutListener(this)
        val top: Int = getLauncher().panelLayout.computeLeftPosition(getDialogArgs().getAnchor().y, getContentLayout().getHeight())
        getContentLayout().setY(top.toFloat())
        val layout: FrameLayout? = getFrameLayout()
        if (layout != null)
        {
            layout.setScaleX(0.8f)
            layout.setScaleY(0.8f)
            layout.setAlpha(0.0f)
            // The panel grows from its horizontal centre at the anchor's height: a 600-pixel-wide
            // panel with anchor y 900 scales around (300, 900) from 0.8 and alpha 0.
            layout.setPivotX(layout.getWidth() / 2.0f)
            layout.setPivotY(getDialogArgs().getAnchor().y.toFloat())
            LauncherUtils.animateIn(layout)
        }
    }

    // A change means the text differs from the default label: with labelHint "Email", typing
    // "Mail" shows the restore button and typing "Email" back brings the info button back.
    private fun updateButtonStates() {
        var hasChanges: Boolean = nameField.getText().toString() != labelHint
        // No swap when the state is already what is shown.
        if (labelChanged == hasChanges) {
            return
        }
        labelChanged = hasChanges
        if (hasChanges) {
            infoButton.setClickable(false)
            restoreButton.setClickable(true)
            val animate: ViewPropertyAnimator = infoButton.animate().alpha(0.0f)
            // The info button fades out over 250 ms, then the restore button fades in over 300 ms
            // and turns back to 0 degrees.
            animate.setDuration(250).setInterpolator(LauncherUtils.getInterpolator()).withEndAction { restoreButton.animate().setDuration(300).alpha(1.0f).rotation(0.0f).setInterpolator(LauncherUtils.getInterpolator()) }
        } else {
            infoButton.setClickable(true)
            restoreButton.setClickable(false)
            // The restore button spins to -360 degrees while fading, so the next show spins it
            // back to 0.
            restoreButton.animate().setDuration(250).alpha(0.0f).rotation(-360.0f).setInterpolator(LauncherUtils.getInterpolator()).withEndAction { infoButton.animate().alpha(1.0f).setInterpolator(LauncherUtils.getInterpolator()) }
        }
    }

    // Logs the rename event and focuses the name field, which sets up editing through the focus
    // listener.
    private fun startRename() {
        getLauncher().eventLogger.logEvent("details_rename")
        nameField.requestFocus()
    }
}

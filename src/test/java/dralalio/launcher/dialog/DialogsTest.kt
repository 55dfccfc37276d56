/*
 * Exercises the launcher's dialog layer on a real HomeActivity. The dialog manager hands simple,
 * item and calendar dialogs to sliding sheets, and the tests check what those sheets show and
 * which button runs what. They also cover how back, replace and dismiss behave, and that nothing
 * is presented while the activity is stopped. The material input dialog helper is checked on its
 * own for when its positive button is enabled. Each test must call start first, because activity
 * and manager read through the controller set there. Each action is followed by idle, because
 * sheets animate in and some work runs on background threads.
 */
package dralalio.launcher.dialog

import android.Manifest
import android.os.Looper
import android.graphics.Point
import android.text.InputType
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.purchase.CalendarDialog
import app.purchase.CalendarDialogModel
import com.afollestad.materialdialogs.MaterialDialog
import app.purchase.IconEntry
import app.purchase.WidgetEntry
import app.purchase.UsageDialogArgs
import app.purchase.getInputField
import app.purchase.getInputLayout
import app.purchase.inputDialog
import app.purchase.isEntitled
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import dralalio.launcher.R
import dralalio.launcher.ui.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DialogsTest {
    /**
     * Set by start(); reading activity or manager earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var controller: ActivityController<HomeActivity>
    private val activity get() = controller.get()
    private val manager get() = activity.launcher.dialogManager

    private fun start(): HomeActivity {
        controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
        idle()
        return activity
    }

    /** Coroutines on Dispatchers.IO run on real threads; the sheets slide in 300 ms after their insets. */
    private fun idle() = repeat(8) {
        // Eight rounds advance looper time by 800 ms, past the 300 ms slide, and the short real
        // sleeps let background threads post back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(20)
    }

    /**
     * The !! turns a missing view into a failure at the lookup itself.
     */
    private fun text(id: Int): TextView = activity.findViewById(id)!!

    /** A sheet has slid into view when its top is above the window's bottom. */
    private fun slidIn(view: View) = view.isShown && view.top < activity.window.decorView.height

    @Test
    fun confirmSheetOfCalendarOnboardingShowsAndRunsItsButtons() {
        start()
        // Granted before the onboarding shows, so the permission is already held when OK asks for
        // it later.
        shadowOf(activity.application).grantPermissions(Manifest.permission.READ_CALENDAR)
        activity.launcher.calendar.showOnboardingIfNeeded(null)
        idle()
        assertTrue(activity.getPresenter() is SimpleSheetDialog)
        assertEquals(activity.getString(R.string.calendar_dialog_title), text(R.id.title_text_view).text.toString())
        assertEquals(activity.getString(R.string.pref_calendar_agenda_launch_tip_short), text(R.id.content_text_view).text.toString())
        assertTrue(slidIn(text(R.id.title_text_view).parent as View))
        // On this sheet the positive slot holds Cancel and the negative slot holds OK, so the
        // clicks below use the ids in which those labels sit.
        assertEquals(activity.getString(R.string.button_cancel), text(R.id.button_positive).text.toString())
        assertEquals(activity.getString(R.string.button_okay), text(R.id.button_negative).text.toString())

        // Cancel closes it.
        text(R.id.button_positive).performClick()
        idle()
        assertNull(manager.activeDialog)
        // findViewById returning null shows the sheet's views were removed, not just hidden.
        assertNull(activity.findViewById(R.id.title_text_view))

        // OK asks for the calendar permission (held), marks the onboarding done and closes.
        activity.launcher.calendar.showOnboardingIfNeeded(null)
        idle()
        text(R.id.button_negative).performClick()
        idle()
        assertTrue(activity.launcher.purchaseModel.isEntitled(2L))
        assertNull(manager.activeDialog)
        assertNull(activity.getPresenter())

        // A sheet with a picture (Sesame's) shows it.
        activity.launcher.sesame.showIntegrationDialog(activity.launcher)
        idle()
        assertNotNull(activity.findViewById<ImageView>(R.id.large_image_view)!!.drawable)
    }

    @Test
    fun backClosesTheSheetBeforeTheActivity() {
        start()
        activity.launcher.permissions.showPermissionRequiredDialog(activity.launcher,
            Manifest.permission.READ_CALENDAR, R.string.dialog_permission_required_calendar_appointments)
        idle()
        assertEquals(activity.getString(R.string.button_open_settings), text(R.id.button_negative).text.toString())
        // The back press is delivered to the activity, and the last assertion shows the sheet
        // consumed it instead of the activity finishing.
        @Suppress("DEPRECATION") activity.onBackPressed()
        idle()
        assertNull(manager.activeDialog)
        assertNull(activity.getPresenter())
        assertFalse(activity.isFinishing)
    }

    @Test
    fun managerReplacesDismissesAndKeepsNonCancelableDialogs() {
        start()
        // setCancelable(false) is what makes the manager refuse both back and dismiss below.
        val choice = ItemDialog<Int>(activity.launcher) {
            setTitle(R.string.calendar_dialog_title)
            item(1, title = "One")
            item(2, title = "Two")
            setCancelable(false)
        }
        manager.show(choice)
        idle()
        val sheet = activity.getPresenter()
        assertTrue(sheet is ItemSheetDialog<*>)
        // Not cancelable: back and cancel leave it; a given dialog that is not active is left too.
        assertFalse(manager.onBackPressed())
        // A fresh UsageDialogArgs is not the active dialog, so dismiss returns false and the
        // choice stays active.
        assertFalse(manager.dismiss(UsageDialogArgs(), false))
        assertSame(choice, manager.activeDialog)

        // Replacing drops the old presenter and its views.
        val confirm = ConfirmDialog(activity.launcher) { setMessage("Second") }
        // Replacement succeeds even though the active choice is not cancelable.
        manager.replaceActiveDialog(confirm)
        idle()
        assertTrue(activity.getPresenter() is SimpleSheetDialog)
        assertEquals("Second", text(R.id.content_text_view).text.toString())
        // countViews walks the whole root layout, so a count of 1 shows the old sheet's views were
        // removed rather than left stacked under the new ones.
        assertEquals(1, countViews(R.id.title_text_view))
        assertTrue(manager.dismissDialog(confirm, true))
        idle()
        assertNull(activity.getPresenter())
        assertEquals(0, countViews(R.id.title_text_view))

        // A stopped host shows nothing until it starts again.
        controller.pause().stop()
        manager.show(ConfirmDialog(activity.launcher) { setMessage("Later") })
        idle()
        assertNull(activity.getPresenter())
        controller.start().resume()
        idle()
        assertTrue(activity.getPresenter() is SimpleSheetDialog)
    }

    private fun countViews(id: Int): Int {
        var n = 0
        // Depth-first walk from the root that counts every view carrying the id, the root
        // included.
        fun walk(v: View) {
            if (v.id == id) n++
            if (v is android.view.ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(activity.rootLayout())
        return n
    }

    @Test
    fun recyclerSheetOfTheCalendarShowsItsTitleAndList() {
        start()
        val launcher = activity.launcher
        // The model is given a callback that passes its dialog to the manager, which shows it.
        CalendarDialogModel(launcher, launcher.calendar, null, false) { launcher.dialogManager.show(it) }
        idle()
        val sheet = activity.getPresenter() as CalendarDialog
        assertEquals(activity.getString(R.string.calendar_dialog_title), text(R.id.title_text_view).text.toString())
        // Looked up in the sheet (the root's last child): the home layout's actions dialog has a recycler_view too.
        val list = activity.rootLayout().let { it.getChildAt(it.childCount - 1) }.findViewById<RecyclerView>(R.id.recycler_view)!!
        assertTrue(slidIn(list.parent as View))
        // Cancelling the sheet directly, without going through the manager, still clears the
        // activity's presenter.
        sheet.cancel()
        idle()
        assertNull(activity.getPresenter())
    }

    @Test
    fun fillScreenDialogTogglesTheWidgetsMode() {
        start()
        // Only the entry's mode is checked, so its other values just need to be well formed.
        val widget = WidgetEntry(activity.launcher, IconEntry(1, "org.example.clock", "org.example.clock.Widget", 0L,
            System.currentTimeMillis(), 7, "Clock", "clock", 100, 80, 0, 0))
        // The home widget, as the widget picker stores it; the switch sets the stored widgets' mode.
        activity.launcher.saveStore.addSave(widget)
        manager.show(FillScreenDialog.Args(Point(0, 100), widget))
        idle()
        val switch = activity.findViewById<CompoundButton>(R.id.fill_screen_switch)!!
        assertFalse(switch.isChecked)
        // Clicking the row, not the switch, flips the switch and writes mode 1 into the entry at
        // once, before any idle.
        activity.findViewById<View>(R.id.fill_screen_container)!!.performClick()
        assertTrue(switch.isChecked)
        assertEquals(1, widget.getMode())
        // Looked up in the sheet, the root's last child, as the list is above.
        activity.rootLayout().let { it.getChildAt(it.childCount - 1) }.findViewById<View>(R.id.dismiss_view)!!.performClick()
        idle()
        assertNull(manager.activeDialog)
        assertNull(activity.findViewById(R.id.fill_screen_switch))
    }

    @Test
    fun usageDialogClosesWithoutPro() {
        start()
        // Without the entitlement the usage dialog closes straight away, leaving neither an active
        // dialog nor a presenter.
        manager.show(UsageDialogArgs())
        idle()
        assertNull(manager.activeDialog)
        assertNull(activity.getPresenter())
    }

    @Test
    fun inputDialogKeepsPositiveDisabledWhileEmpty() {
        start()
        var entered: CharSequence? = null
        // maxLength 10 is the counter's limit: "Paris" (5 characters) keeps OK enabled, while
        // "Paris, France" (13) disables it.
        val dialog = MaterialDialog(activity).inputDialog(prefill = "Berlin", maxLength = 10,
            inputType = InputType.TYPE_CLASS_TEXT) { entered = it }
        dialog.show()
        idle()
        val positive = dialog.getActionButton(WhichButton.POSITIVE)
        val field = dialog.getInputField()
        assertEquals("Berlin", field.text.toString())
        // The keyboard comes up for the field as the dialog shows.
        assertTrue(shadowOf(activity.getSystemService(InputMethodManager::class.java)).isSoftInputVisible)
        assertTrue(dialog.getInputLayout().isCounterEnabled)
        assertTrue(positive.isEnabled)

        field.setText("")
        // The button follows each setText immediately, with no idle in between.
        assertFalse(positive.isEnabled)
        field.setText("Paris")
        assertTrue(positive.isEnabled)
        // Over the counter's maximum the button goes off again.
        field.setText("Paris, France")
        assertFalse(positive.isEnabled)
        field.setText("Paris")
        positive.performClick()
        idle()
        assertEquals("Paris", entered.toString())
    }

    @Test
    fun inputDialogWithoutPrefillStartsDisabled() {
        start()
        // With no prefill the field starts empty, so OK stays disabled until one character is
        // typed.
        val dialog = MaterialDialog(activity).inputDialog()
        dialog.show()
        assertFalse(dialog.getActionButton(WhichButton.POSITIVE).isEnabled)
        dialog.getInputField().setText("x")
        assertTrue(dialog.getActionButton(WhichButton.POSITIVE).isEnabled)
    }
}

package app.purchase

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton

/** The code's names for material-dialogs' dialog and its buttons. */
typealias CopyDialog = MaterialDialog
typealias ObservableDialog = MaterialDialog
typealias DialogAction = WhichButton

/** The buttons that the input dialog names. */
object DialogButton {
    val POSITIVE = WhichButton.POSITIVE
}

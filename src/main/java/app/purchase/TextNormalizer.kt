/*
 * Folds text into its matching form by removing combining accent marks and then lower-casing it,
 * unless keepCase is set.
 */
package app.purchase

import dralalio.launcher.core.LauncherHost
import java.text.Normalizer
import java.util.Locale

/**
 * Turns labels and queries into the form they are matched in (the App and Shortcut tables'
 * normalized_label): lower case, accents dropped.
 */
class TextNormalizer(host: LauncherHost) {
    fun normalize(text: CharSequence?, keepCase: Boolean = false): String {
        // NFD splits accented letters into a base letter plus combining marks (\p{Mn}), which the
        // regex removes. For example, " Café" becomes "Cafe". A null input returns an empty string
        // at once.
        val s = Normalizer.normalize(text?.toString() ?: return "", Normalizer.Form.NFD).replace(Regex("\\p{Mn}+"), "").trim()
        // Lower-casing uses the device's default locale.
        return if (keepCase) s else s.lowercase(Locale.getDefault())
    }
}

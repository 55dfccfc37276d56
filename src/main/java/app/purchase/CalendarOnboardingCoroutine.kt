/*
 * Fades in the preview container after 800 ms, then the confirm button 300 ms later.
 */
package app.purchase

import android.view.View
import dralalio.launcher.util.LauncherUtils
import kotlinx.coroutines.delay

internal suspend fun calendarOnboardingCoroutine(previewContainer: View, confirmButton: View) {
    delay(800L)
    LauncherUtils.fadeIn(previewContainer)
    delay(300L)
    LauncherUtils.fadeIn(confirmButton)
}

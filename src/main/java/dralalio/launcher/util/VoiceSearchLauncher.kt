/*
 * Opens the Google search app's voice command, text assist and search screens through intents
 * bound to its package or to one of its activities. Each method builds and starts its intent
 * inside a try. ActivityNotFoundException and IllegalArgumentException go to
 * ErrorLog.reportFallback, and any other exception goes to ErrorLog.report with the exception
 * itself. The methods share no state, so they can be called in any order.
 */
package dralalio.launcher.util

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import app.purchase.ErrorLog

object VoiceSearchLauncher {

    /**
     * Start the voice command activity of the Google app. Reports the
     * fallback condition when the activity cannot be started.
     */
    fun startVoiceCommand(context: Context) {
        try {
            // setPackage limits resolution to that one package, so if the app is missing,
            // startActivity throws ActivityNotFoundException instead of handing the intent to
            // another app.
            val intent = Intent(Intent.ACTION_VOICE_COMMAND)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                .setPackage("com.google.android.googlequicksearchbox")
            context.startActivity(intent)
        } catch (@Suppress("UnusedPrivateProperty") e: ActivityNotFoundException) {
            // Kotlin tries catch clauses in order, so these two specific cases must come before
            // the general Exception clause to be reported as a fallback.
            ErrorLog.reportFallback(context)
        } catch (@Suppress("UnusedPrivateProperty") e: IllegalArgumentException) {
            ErrorLog.reportFallback(context)
        } catch (e: Exception) {
            ErrorLog.report(context, e)
        }
    }

    /**
     * Start Google's text assist when available.
     */
    @SuppressLint("WrongConstant")
    fun startTextAssist(context: Context) {
        try {
            // The action is a custom string, which is why the method suppresses WrongConstant;
            // NEW_TASK is needed when context is not an Activity.
            val intent = Intent("com.google.android.googlequicksearchbox.TEXT_ASSIST")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .setPackage("com.google.android.googlequicksearchbox")
            // Unlike the other two launches, this one clears the task it starts in.
            context.startActivity(intent)
        } catch (@Suppress("UnusedPrivateProperty") e: ActivityNotFoundException) {
            ErrorLog.reportFallback(context)
        } catch (@Suppress("UnusedPrivateProperty") e: IllegalArgumentException) {
            ErrorLog.reportFallback(context)
        } catch (e: Exception) {
            ErrorLog.report(context, e)
        }
    }

    /**
     * Start the Google app's search activity. Reports the fallback
     * condition when the activity cannot be started.
     */
    fun startGoogleSearch(context: Context) {
        // An explicit component lets only this exact activity class receive the intent.
        val googleSearchComponent = ComponentName(
            "com.google.android.googlequicksearchbox",
            "com.google.android.googlequicksearchbox.SearchActivity"
        )
        try {
            val intent = Intent(Intent.ACTION_MAIN)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(googleSearchComponent)
            context.startActivity(intent)
        } catch (@Suppress("UnusedPrivateProperty") e: ActivityNotFoundException) {
            ErrorLog.reportFallback(context)
        } catch (@Suppress("UnusedPrivateProperty") e: IllegalArgumentException) {
            ErrorLog.reportFallback(context)
        } catch (e: Exception) {
            ErrorLog.report(context, e)
        }
    }
}

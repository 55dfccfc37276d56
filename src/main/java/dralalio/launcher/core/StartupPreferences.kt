package dralalio.launcher.core

import android.content.SharedPreferences

/** The launcher's shared preferences as the component hands them out (AppComponent.preferences). */
class StartupPreferences(prefs: SharedPreferences) : SharedPreferences by prefs

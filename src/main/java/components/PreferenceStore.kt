package components

typealias PreferenceStore = dralalio.launcher.savesystem.PreferenceStore

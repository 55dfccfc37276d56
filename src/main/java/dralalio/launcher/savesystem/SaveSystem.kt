package dralalio.launcher.savesystem

/** The save system is the app query under its other name: see [AppQuery]. */
typealias SaveSystem = AppQuery

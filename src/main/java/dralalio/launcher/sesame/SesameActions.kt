package dralalio.launcher.sesame

import android.content.Intent
import ninja.sesame.lib.bridge.v1.ShortcutAction

/** The intents of a Sesame shortcut's actions, in order. */
fun List<ShortcutAction>.toIntentArray(): Array<Intent?> = map { it.intent }.toTypedArray()

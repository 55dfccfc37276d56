package dralalio.launcher.util

/** At most the first [maxLength] characters, for logs that must not show whole tokens. */
fun String.truncate(maxLength: Int): String = if (length <= maxLength) this else take(maxLength) + "…"

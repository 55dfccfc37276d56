package app.purchase

private open class NumberParser : StringParserBase() {
    companion object {
        @JvmStatic
        fun parseDoubleOrNull(s: String): Double? {
            try {
                if (RegexMatcher.PRJ_NAME_REGEX.matches(s)) {
                    return s.toDouble()
                }
            } catch (e: NumberFormatException) {
                // ignore
            }
            return null
        }
    }
}

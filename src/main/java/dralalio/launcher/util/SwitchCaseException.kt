package dralalio.launcher.util

/**
 * Exception thrown when a switch or `when` reaches a case it does not handle.
 * Use this in `when` clauses to identify missing case statements.
 */
class SwitchCaseException(private val caseLabel: String?) : RuntimeException() {

    /**
     * Creates an instance from an enum value, using its ordinal as the case label.
     *
     * @param e The enum value, or null to use "null" as the label
     */
    constructor(e: Enum<*>?) : this(e?.ordinal)

    /**
     * Creates an instance from an integer case identifier.
     *
     * @param integer The integer case identifier, or null to use "null" as the label
     */
    constructor(integer: Int?) : this(integer?.toString())

    /**
     * An enum value's label is its ordinal, not its name. A null enum or null Int gives "case
     * null".
     */
    override val message: String
        get() = "switch default type error: case $caseLabel"
}

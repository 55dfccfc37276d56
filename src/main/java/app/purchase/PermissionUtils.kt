/*
 * One membership test on request codes, kept in a singleton object.
 */
package app.purchase

object PermissionUtils {
    /** True when [code] is one of [codes]. */
    fun containsCode(codes: Array<Int>, code: Int): Boolean = code in codes
}

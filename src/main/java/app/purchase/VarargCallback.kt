/*
 * A callable that takes any number of non-null arguments and returns R.
 */
package app.purchase

interface VarargCallback<R> {
    operator fun invoke(vararg args: Any): R
}

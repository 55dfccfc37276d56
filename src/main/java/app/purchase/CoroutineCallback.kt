/*
 * Declares a plain resume and a suspending create, each taking Any.
 */
package app.purchase

internal interface CoroutineCallback {

    fun resume(t: Any)

    suspend fun create(t: Any)

}

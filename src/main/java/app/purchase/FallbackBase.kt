/*
 * Declares two empty ColorDrawable subclasses, with FallbackBase extending LoadingDrawable without
 * adding anything.
 */
package app.purchase

internal open class FallbackBase : LoadingDrawable()

internal open class LoadingDrawable : android.graphics.drawable.ColorDrawable()

/*
 * Returns the child at an index, throwing IndexOutOfBoundsException instead of returning null.
 */
package app.purchase

import android.view.View
import android.view.ViewGroup

fun ViewGroup.getChildOrThrow(index: Int): View = getChildAt(index) ?:
throw IndexOutOfBoundsException("Index: " + index + ", Size: " + childCount)

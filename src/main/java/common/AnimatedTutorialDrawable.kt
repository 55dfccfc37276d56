package common

import android.graphics.drawable.Drawable
import androidx.vectordrawable.graphics.drawable.Animatable2Compat
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat

/** A tutorial's animation (an animated vector drawable). */
typealias AnimatedTutorialDrawable = AnimatedVectorDrawableCompat

/** Told each time the animation has run to its end. */
interface DrawableLoadListener {
    fun onLoaded(loadedDrawable: Drawable)
}

fun AnimatedTutorialDrawable.addOnLoadedListener(listener: DrawableLoadListener) =
    registerAnimationCallback(object : Animatable2Compat.AnimationCallback() {
        override fun onAnimationEnd(drawable: Drawable) = listener.onLoaded(drawable)
    })

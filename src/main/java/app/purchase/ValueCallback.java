/*
 * Holds the BaseKeyframeAnimation that this callback is attached to, so values can be supplied for
 * that animation.
 */
package app.purchase;

/**
 * Supplies an animation's values in place of its keyframes; set on an {@link BaseKeyframeAnimation}, which
 * then recomputes its value on every read instead of using its cache.
 */
public class ValueCallback<T> {
    private BaseKeyframeAnimation<?, ?> animation;

    public final void setAnimation(BaseKeyframeAnimation<?, ?> animation) {
        this.animation = animation;
    }
}

package app.purchase;

/**
 * Supplies an animation's values in place of its keyframes; set on an {@link integration}, which
 * then recomputes its value on every read instead of using its cache.
 */
public class ValueCallback<T> {
    private integration<?, ?> animation;

    public final void setAnimation(integration<?, ?> animation) {
        this.animation = animation;
    }
}

package app.purchase;

public interface UpdateListener {
    /**
     * Receives the animation that changed, with its value type left open.
     */
    void onUpdate(AnimationBase<?> animationBase);
}

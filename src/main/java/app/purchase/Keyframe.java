/*
 * Holds one keyframe's progress span and interpolator, which never change after construction.
 */
package app.purchase;

import android.view.animation.Interpolator;

/**
 * One keyframe of an {@link BaseKeyframeAnimation} animation: the span of overall progress it covers
 * (start inclusive, end exclusive) and the interpolator applied inside that span.
 */
public class Keyframe<T> {
    /** Null for a keyframe that holds one value over its whole span. */
    public final Interpolator interpolator;
    private final float startProgress;
    private final float endProgress;

    public Keyframe(Interpolator interpolator, float startProgress, float endProgress) {
        this.interpolator = interpolator;
        this.startProgress = startProgress;
        this.endProgress = endProgress;
    }

    public float getStartProgress() {
        return startProgress;
    }

    public float getEndProgress() {
        return endProgress;
    }

    public boolean isEmpty() {
        // Only a null interpolator makes a keyframe empty; its span may still be wide.
        return interpolator == null;
    }

    public boolean containsProgress(float progress) {
        // The span is half-open: with start 0.25 and end 0.5, progress 0.25 is inside and 0.5 is
        // not, so two adjacent keyframes never both contain the same point.
        return progress >= startProgress && progress < endProgress;
    }
}

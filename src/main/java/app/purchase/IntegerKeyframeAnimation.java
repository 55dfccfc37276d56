package app.purchase;

import java.util.List;

public class IntegerKeyframeAnimation extends BaseKeyframeAnimation<Integer> {
    public IntegerKeyframeAnimation(List<Keyframe<Integer>> keyframes) {
        super(keyframes);
    }

    public int computeValue() {
        return getValueFromKeyframe(getCurrentKeyframe(), getInterpolatedCurrentKeyframeProgress());
    }

    @Override
    Integer getValue(Keyframe<Integer> keyframe, float f) {
        return Integer.valueOf(getValueFromKeyframe(keyframe, f));
    }

    int getValueFromKeyframe(Keyframe<Integer> keyFrame, float keyFrameProgress) {
        // Both ends must be set even when a callback would supply the value, because this check
        // runs first.
        if (keyFrame.startValue == null || keyFrame.endValue == null) {
            throw new IllegalStateException("Missing values for keyframe.");
        }
        Integer startValueInt;
        // A non-null callback result replaces interpolation. A null result falls through to the
        // linear lerp between the keyframe's values.
        if (this.valueCallback != null) {
            startValueInt = (Integer) this.valueCallback.getValue(keyFrame.startFrame, keyFrame.endFrame, keyFrame.startValue, keyFrame.endValue, keyFrameProgress, getOverallProgress(), getLinearCurrentKeyframeProgress());
            if (startValueInt != null) {
                return startValueInt.intValue();
            }
        }
        return MiscUtils.lerp(keyFrame.getStartValueForLerp().intValue(), keyFrame.getEndValueForLerp().intValue(), keyFrameProgress);
    }
}

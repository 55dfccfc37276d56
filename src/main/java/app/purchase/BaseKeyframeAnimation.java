/*
 * Drives a value along a list of keyframes. The constructor picks a provider by list size.
 * setProgress clamps the input to the provider's range, stores it, and notifies listeners when the
 * provider reports a change. getCurrentValue turns the stored progress into a fraction within the
 * current keyframe, passes it through that keyframe's interpolator, and asks the subclass's
 * getValue for the value, with a per-provider check to reuse the last result. Call setProgress
 * before reading values: an empty list makes getCurrentValue throw.
 */
package app.purchase;

import androidx.core.os.TraceCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 该类就是整个动画原理
 * K:从动画开始值到结束值的Type
 * A:经过计算真正执行的Type
 *
 * 动画原理：Keyframe集合，中的每一个Keyframe看成是一个最小的动画
 */
public abstract class BaseKeyframeAnimation<K, A> {

    /** 动画的监听者 */
    final List<ValueChangeListener> listeners = new ArrayList<>(1);
    /** 如果该值为true，则关键帧内的线性进度恒为0 */
    private boolean discrete = false;
    /** 当前进度 */
    protected float progress =0F;
    /**
     * Last value computed by getCurrentValue. It is returned again only while no valueCallback is
     * set and isSameProgress reports no change. It stays null until the first computation.
     */
    private A cachedValue = null;

    /** 开始进度（缓存），-1表示尚未计算 */
    private float startProgress = -1f;
    /** 结束进度（缓存），-1表示尚未计算 */
    private float endProgress = -1f;

    // 如果集合为空，新建空Keyframe集合；传递过来的集合只有一个，新建SingleKeyframe，多个的话就是MultipleKeyframes
    private final KeyframeProvider<K> keyframes;

    /**
     * 这个构造方法由子类调用
     * 将传递过来的集合由KeyframeProvider 接口来维护就好
     */
    BaseKeyframeAnimation(List<? extends Keyframe<K>> keyframes) {
        // The provider is chosen once. A list that grows or shrinks later keeps the provider
        // picked for its size here.
        this.keyframes = createKeyframeProvider(keyframes);
    }

    /**
     * -1 marks "not yet read". The provider's start is fetched once and reused by every later
     * setProgress clamp.
     */
    private float getStartProgress() {
        if (this.startProgress == -1f) {
            // The value is cached, so a provider whose range changes later is still clamped to the
            // range read first.
            this.startProgress = this.keyframes.getStartProgress();
        }
        return this.startProgress;
    }

    /**
     * Each provider depends on the size check here. MultipleKeyframes indexes the first and last
     * elements, so it needs at least two keyframes.
     */
    private static <T> KeyframeProvider<T> createKeyframeProvider(List<? extends Keyframe<T>> keyframes) {
        // An empty list gets a provider that still reports a 0..1 range.
        if (keyframes.isEmpty()) {
            return new EmptyKeyframes<>();
        }
        if (keyframes.size() == 1) {
            return new SingleKeyframe<>(keyframes);
        }
        return new MultipleKeyframes<>(keyframes);
    }

    /**
     * 变化之精髓
     * 该是每一个值的变化的起点
     */
    public void setProgress(float progress) {
        // 1、如果keyframe的集合为空，就直接return了；
        if (this.keyframes.isEmpty()) {
            // With no keyframes, progress keeps its old value and listeners are never notified.
            return;
        }
        // 2、检测传递过来的progress的范围；
        if (progress < getStartProgress()) {
            // Clamp to the keyframes' overall range. For keyframes spanning 0.2..0.8, an input of
            // 0.9 becomes 0.8.
            progress = getStartProgress();
        } else if (progress > getEndProgress()) {
            progress = getEndProgress();
        }
        // 3、如果进度跟上一次一样，就不用再更新了；如果进度有所更新，那么根据新的进度更新一下keyframe
        if (progress == this.progress) {
            // The comparison runs after clamping, so repeated out-of-range inputs collapse to one
            // value and notify only once.
            return;
        }

        // Progress is stored before the provider updates, so listeners that read getProgress see
        // the new value.
        this.progress = progress;
        // The provider may switch its current keyframe here, before listeners run, so a listener
        // that calls getCurrentValue already sees the new keyframe.
        if (this.keyframes.updateKeyframe(progress)) {
            notifyListeners();
        }
    }

    /**
     * Subclasses turn a keyframe and its interpolated progress (not the overall progress) into the
     * animated value.
     */
    abstract A getValue(Keyframe<K> keyframe, float progress);

    /**
     * When non-null, getCurrentValue skips the cache and recomputes on every call.
     */
    protected ValueCallback<A> valueCallback;

    // 这个很常用，可以改变最终的值
    public void setValueCallback(ValueCallback<A> valueCallback) {
        if (this.valueCallback != null) {
            // Detach the old callback first so it no longer points at this animation.
            this.valueCallback.setAnimation(null);
        }

        // Set between detaching the old callback and attaching the new one, so at most one
        // callback points at this animation.
        this.valueCallback = valueCallback;

        if (valueCallback != null) {
            valueCallback.setAnimation(this);
        }
    }


    /** 获取结束进度 */
    float getEndProgress() {
        // Like the start, fetched from the provider once and reused for every clamp.
        if (endProgress == -1f) {
            endProgress = keyframes.getEndProgress();
        }
        return endProgress;
    }

    /** 获取当前进度 */
    public float getProgress() {
        return progress;
    }

    /**
     * 当discrete=false的时候，返回当前进度在当前关键帧起止范围内所处的线性比例；
     * 当discrete=true的时候，返回0
     */
    float getLinearCurrentKeyframeProgress() {
        if (discrete){
            // Discrete mode pins the linear progress to 0 whatever the position inside the
            // keyframe.
            return 0.0f;
        }
        //现获取当前的关键帧，然后，计算出当前进度在当前关键帧范围内的比例
        Keyframe<K> currentKeyframe = getCurrentKeyframe();
        // Guards the division below. An empty keyframe counts as 0.
        if (currentKeyframe.isEmpty()) {
            return 0.0F;
        }

        // For a keyframe spanning 0.2..0.6 at progress 0.3, the result is (0.3-0.2)/(0.6-0.2) =
        // 0.25.
        return (progress - currentKeyframe.getStartProgress())
                / (currentKeyframe.getEndProgress() - currentKeyframe.getStartProgress());
    }


    /**
     * 获取动画的当前值
     */
    public A getCurrentValue() {
        //先获取当前关键帧经过插值后的进度，再根据该进度计算值
        float progress = getInterpolatedProgress();

        // isSameProgress records the progress as a side effect. With a valueCallback it is skipped
        // and the value is always recomputed.
        if (valueCallback == null && keyframes.isSameProgress(progress)) {
            return cachedValue;
        }

        // getCurrentKeyframe is the same keyframe that isSameProgress just recorded, so the cached
        // value matches it.
        cachedValue = getValue(getCurrentKeyframe(), progress);
        return cachedValue;
    }

    /**
     * 从集合中获取当前帧
     */
    @SuppressWarnings("WeakerAccess")
    protected Keyframe<K> getCurrentKeyframe() {

        // 记录性能追踪分段
        TraceCompat.beginSection("BaseKeyframeAnimation#getCurrentKeyframe");

        // With no keyframes, this throws IllegalStateException, so getCurrentValue must not be
        // called in that state.
        Keyframe<K> frame = keyframes.getCurrentKeyframe();

        // Ends the section begun above, so the trace covers only the provider lookup.
        TraceCompat.endSection();
        return frame;
    }

    /**
     * 返回当前关键帧内的线性进度经过该关键帧的interpolator转换后的值
     */
    @SuppressWarnings("WeakerAccess")
    protected float getInterpolatedProgress() {
        Keyframe<K> currentKeyframe = getCurrentKeyframe();
        // An empty keyframe yields 0 without consulting its interpolator.
        if (currentKeyframe.isEmpty()) {
            return 0F;
        }
        // The linear fraction is reshaped by the keyframe's own interpolator. In discrete mode the
        // interpolator always receives 0.
        return currentKeyframe.interpolator.getInterpolation(getLinearCurrentKeyframeProgress());
    }


    /**
     * One-way switch; nothing here turns discrete mode back off.
     */
    public void setDiscrete() {
        // From then on every keyframe is read at the interpolator's output for 0, whatever the
        // progress within it.
        discrete = true;
    }

    /** 添加属性变化监听者 */
    public void addUpdateListener(ValueChangeListener listener) {
        // Listeners are kept in order of adding, and duplicates are called once per add.
        listeners.add(listener);
    }

    public void notifyListeners() {
        // The size is read again on each pass, so a listener added during notification is called
        // in the same round.
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onValueChanged();
        }
    }


    /**
     * One provider for each keyframe count (none, one or many), so the base class never branches
     * on the list size.
     */
    private interface KeyframeProvider<T> {
        float getStartProgress();
        float getEndProgress();

        boolean updateKeyframe(float progress);

        Keyframe<T> getCurrentKeyframe();

        boolean isEmpty();

        /**
         * Both answers whether progress matches the last call and records it for the next one.
         */
        boolean isSameProgress(float progress);
    }

    /**
     * Covers the range 0..1 and never reports a change. getCurrentKeyframe and isSameProgress
     * throw, so callers must check isEmpty first.
     */
    private static final class EmptyKeyframes<T> implements KeyframeProvider<T> {
        @Override
        public float getStartProgress() {
            return 0;
        }

        @Override
        public float getEndProgress() {
            return 1;
        }

        @Override
        public boolean updateKeyframe(float progress) {
            return false;
        }

        @Override
        public Keyframe<T> getCurrentKeyframe() {
            // Unreachable through setProgress, which returns early when isEmpty holds.
            throw new IllegalStateException("not implemented");
        }

        @Override
        public boolean isEmpty() {
            return true;
        }

        @Override
        public boolean isSameProgress(float progress) {
            throw new IllegalStateException("not implemented");
        }
    }

    private static final class SingleKeyframe<T> implements KeyframeProvider<T> {
        private final Keyframe<T> keyframe;

        /**
         * -1 means nothing is cached yet, so the first isSameProgress call returns false.
         */
        private float cachedProgress = -1f;

        SingleKeyframe(List<? extends Keyframe<T>> keyframes){
            // createKeyframeProvider creates this provider only for a list of exactly one.
            this.keyframe = keyframes.get(0);
        }

        @Override
        public float getStartProgress() {
            return keyframe.getStartProgress();
        }

        @Override
        public float getEndProgress() {
            return keyframe.getEndProgress();
        }

        @Override
        public boolean updateKeyframe(float progress) {
            // The keyframe never switches, so every accepted progress change notifies unless the
            // keyframe is empty.
            return !keyframe.isEmpty();
        }

        @Override
        public Keyframe<T> getCurrentKeyframe() {
            return keyframe;
        }

        @Override
        public boolean isEmpty() {
            // A single keyframe still counts as non-empty, so setProgress goes on to clamp and
            // store.
            return false;
        }

        @Override
        public boolean isSameProgress(float progress) {
            // Exact float equality: only a bit-identical progress reuses the cached value.
            if (cachedProgress == progress) {
                return true;
            }
            cachedProgress = progress;
            return false;
        }
    }

    /**
     * 多个Keyframe的集合，初始化时按进度0查找当前Keyframe
     */
    private static final class MultipleKeyframes<T> implements KeyframeProvider<T> {
        /**
         * Held as passed in, without a copy.
         */
        private final List<? extends Keyframe<T>> keyframes;

        private Keyframe<T> currentKeyframe;

        /**
         * Paired with cachedProgress. Starting at null and -1 means the first isSameProgress call
         * returns false.
         */
        private Keyframe<T> previousKeyframe = null;
        private float cachedProgress = -1f;

        //构造时按进度0查找当前关键帧
        MultipleKeyframes(List<? extends Keyframe<T>> keyframes) {
            // The list must hold at least two keyframes, as guaranteed by createKeyframeProvider.
            this.keyframes = keyframes;
            // currentKeyframe is still null during this call, so findKeyframe's identity check
            // excludes nothing.
            currentKeyframe = findKeyframe(0f);
        }

        /**
         * 根据传递过来的值，寻找Keyframe集合中最适合的值
         * 1）寻找集合的最后一个，查看进度是否不小于它的开始进度
         * 2）寻找除最后一个之外的其他值，还有除第一个（index=0）没有检测
         */
        private Keyframe<T> findKeyframe(float progress) {
            //取集合中最后一个值
            Keyframe<T> last = keyframes.get(keyframes.size() - 1);
            // The last keyframe takes everything at or past its start, including progress beyond
            // its end.
            if (progress >= last.getStartProgress()) {
                // For keyframes spanning 0..0.4, 0.4..0.7 and 0.7..1: a progress of 0.75 returns
                // the last. A progress of 0.5 returns the middle one when it contains 0.5. A
                // progress of 0.1 falls through the loop to index 0.
                return last;
            }

            // Index 0 is the fallback for anything earlier. The current keyframe is skipped
            // because updateKeyframe searches only after it fails containsProgress.
            for (int i = keyframes.size() - 2; i >= 1; i--) {  // 寻找除最后一个之外的其他值，还有除第一个（index=0）没有检测
                Keyframe<T> keyframe = keyframes.get(i);
                //如果进度在 该关键帧的时间范围，就返回该关键帧
                if (currentKeyframe != keyframe && keyframe.containsProgress(progress)) {
                    return keyframe;
                }
            }

            //如果实在没有合适的值，就返回第一个
            return keyframes.get(0);
        }

        @Override
        public float getStartProgress() {
            // Together with getEndProgress this gives the overall range that setProgress clamps
            // to: the first keyframe's start through the last keyframe's end.
            return keyframes.get(0).getStartProgress();
        }

        @Override
        public float getEndProgress() {
            return keyframes.get(keyframes.size() - 1).getEndProgress();
        }

        /**
         * 如果传递过来的进度仍在当前帧内，就不切换当前帧，返回当前帧是否非空；否则重新查找当前帧并返回true
         */
        @Override
        public boolean updateKeyframe(float progress) {
            // Fast path: progress is still inside the current keyframe, so no search is needed.
            if (currentKeyframe.containsProgress(progress)) {
                // No switch happened, so a notification is wanted only if the keyframe has a value
                // to show.
                return !currentKeyframe.isEmpty();
            }
            currentKeyframe = findKeyframe(progress);
            // A switch always notifies, even when the new keyframe is empty.
            return true;
        }

        @Override
        public Keyframe<T> getCurrentKeyframe() {
            return currentKeyframe;
        }

        @Override
        public boolean isEmpty() {
            // There are always at least two keyframes here, so the provider is never empty.
            return false;
        }

        @Override
        public boolean isSameProgress(float progress) {
            // Both must match. The same interpolated progress in a different keyframe, such as 0.5
            // in one versus another, yields a different value.
            if (previousKeyframe == currentKeyframe
                    && cachedProgress == progress) {
                return true;
            }

            // Recorded on a miss, so the next call with the same keyframe and progress is a hit.
            previousKeyframe = currentKeyframe;
            cachedProgress = progress;
            return false;
        }
    }

    /**
     * Called after each setProgress that changed the progress and got a change from the provider.
     */
    public interface ValueChangeListener {
        void onValueChanged();
    }
}

/*
 * Keeps up to a fixed number of reusable objects in an array used as a stack: release pushes onto
 * the top, and acquire pops the most recently released object. It does no locking.
 */
package app.purchase;

import androidx.core.util.Pools.Pool;

/**
 * Simple (non-synchronized) pool of objects.
 *
 * @param <T> The pooled type.
 */
public class SimplePool<T> implements Pool<T> {
    private final Object[] pool;
    /**
     * Count of pooled objects; slots 0 to size-1 are filled and the rest are null.
     */
    private int size;

    public SimplePool(int maxPoolSize) {
        if (maxPoolSize <= 0) {
            throw new IllegalArgumentException(
                    "The max pool size must be > 0");
        }
        this.pool = new Object[maxPoolSize];
    }

    @SuppressWarnings("unchecked")
    @Override
    public T acquire() {
        if (this.size > 0) {
            final int lastPooledIndex = this.size - 1;
            final Object instance = this.pool[lastPooledIndex];
            // Clearing the slot drops the pool's reference, so the handed-out object is no longer
            // held by the pool.
            this.pool[lastPooledIndex] = null;
            --this.size;
            return (T) instance;
        }
        return null;
    }

    @Override
    public boolean release(T instance) {
        // Identity check over the filled slots, linear in size; a double release throws instead of
        // letting two later acquires return the same object.
        if (this.containsInstance(instance)) {
            throw new IllegalStateException("Already in the pool!");
        }
        if (this.size < this.pool.length) {
            this.pool[this.size] = instance;
            ++this.size;
            return true;
        }
        // When full, for example size 2 with maxPoolSize 2, the instance is not stored and false
        // tells the caller it was dropped.
        return false;
    }

    private boolean containsInstance(T instance) {
        for (int i = 0; i < this.size; ++i) {
            if (this.pool[i] == instance) {
                return true;
            }
        }
        return false;
    }
}

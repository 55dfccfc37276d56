/*
 * Holds a fixed timestamp with three results and exposes them through the Snapshot getters.
 * isBefore compares that timestamp against a given time.
 */
package app.purchase;

public class TimedItem implements Snapshot {
    public final long timestamp;
    public final TaskResult primary;
    public final SecondaryResult secondary;
    public final TertiaryResult tertiary;

    public TimedItem(long timestamp, TaskResult primary, SecondaryResult secondary, TertiaryResult tertiary, int i, int j) {
        this.timestamp = timestamp;
        this.primary = primary;
        this.secondary = secondary;
        this.tertiary = tertiary;
    }

    public TaskResult getPrimary() {
        return primary;
    }

    public boolean isBefore(long time) {
        // The comparison is strict: with timestamp 100, isBefore(100) is false and isBefore(101)
        // is true.
        return this.timestamp < time;
    }

    @Override
    public TertiaryResult getTertiary() {
        return tertiary;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public SecondaryResult getSecondary() {
        return secondary;
    }
}

package app.purchase;

/**
 * Priority and deadline are fixed at construction; subclasses supply only run.
 */
public abstract class ScheduledTask {
    public final int priority;
    public final int deadline;

    public ScheduledTask(int priority, int deadline) {
        this.priority = priority;
        this.deadline = deadline;
    }

    public abstract void run(SqliteDb sqliteDb);
}

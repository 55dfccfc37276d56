package app.purchase;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * Priority and deadline are fixed at construction; subclasses supply only migrate.
 */
public abstract class ScheduledTask extends Migration {
    public final int priority;
    public final int deadline;

    public ScheduledTask(int priority, int deadline) {
        super(priority, deadline);
        this.priority = priority;
        this.deadline = deadline;
    }

    public abstract void migrate(SupportSQLiteDatabase sqliteDb);
}

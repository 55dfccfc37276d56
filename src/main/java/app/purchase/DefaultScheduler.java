package app.purchase;

import com.google.android.datatransport.runtime.backends.BNKO4M9QstLz;
import com.google.android.datatransport.runtime.backends.Mpt4ZL5IhvOfFP;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.VxRYmkiMj1IrwNiAPSUjEBcT6W;
import com.google.android.datatransport.runtime.synchronization.q8JfKFU1gdF;
import java.util.concurrent.Executor;
import java.util.logging.Logger;

public class DefaultScheduler implements Scheduler {

    /**
     * Logs under the EventRuntime class name, not this class's name.
     */
    static final Logger logger = Logger.getLogger(EventRuntime.class.getName());


    private final Executor executor;
    final q8JfKFU1gdF synchronizer;
    final Mpt4ZL5IhvOfFP backends;
    final VxRYmkiMj1IrwNiAPSUjEBcT6W jobScheduler;
    final EventStore eventStore;

    public DefaultScheduler(Executor executor, Mpt4ZL5IhvOfFP backendRegistry, VxRYmkiMj1IrwNiAPSUjEBcT6W workScheduler, EventStore eventStore, q8JfKFU1gdF synchronizer) {
        this.executor = executor;
        this.backends = backendRegistry;
        this.jobScheduler = workScheduler;
        this.eventStore = eventStore;
        this.synchronizer = synchronizer;
    }

    /**
     * Returns at once; the lookup, persisting and scheduling run on the executor. The outcome goes
     * to response: null on success, the exception otherwise.
     */
    @Override
    public void schedule(TransportContext transportContext, EventPayload eventPayload, Response response) {
        this.executor.execute(() -> {
            try {
                BNKO4M9QstLz backend = backends.ycoZf4RFeLNlTZsbKU(transportContext.getBackendName());
                int i = 2 & 7;
                // An unknown backend name is reported to response and nothing is persisted or
                // scheduled.
                if (backend == null) {
                    String message = String.format("Transport backend '%s' is not registered", transportContext.getBackendName());
                    logger.warning(message);
                    response.onSchedule(new IllegalArgumentException(message));
                    return;
                }
                // The payload returned by the backend, not the original, is what gets persisted.
                EventPayload decorated = backend.ycoZf4RFeLNlTZsbKU(eventPayload);
                // Persist the event and schedule its upload inside the critical section
                synchronizer.ycoZf4RFeLNlTZsbKU(() -> {
                    eventStore.persist(transportContext, decorated);
                    jobScheduler.ycoZf4RFeLNlTZsbKU(transportContext, 1);
                    return null;
                });
                // Success is signalled only after the critical section has finished.
                response.onSchedule(null);
            } catch (Exception e) {
                logger.warning("Error scheduling event " + e.getMessage());
                response.onSchedule(e);
            }
        });
    }
}

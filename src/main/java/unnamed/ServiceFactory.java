/*
 * Builds Worker instances from five providers. get asks each provider for a value on every call,
 * in the order executor, storage, scheduler, logger, clock, and passes them to newInstance, which
 * calls the Worker constructor. create is a static way to call the constructor, and newInstance
 * lets callers build a Worker from values they already have.
 */
package unnamed;

import java.util.concurrent.Executor;

import javax.inject.Provider;

public final class ServiceFactory implements Factory<Worker> {
    private final Provider<Executor> executor;

    private final Provider<Storage> storage;

    private final Provider<Scheduler> scheduler;

    private final Provider<Logger> logger;

    private final Provider<Clock> clock;

    public ServiceFactory(
            Provider<Executor> executor,
            Provider<Storage> storage,
            Provider<Scheduler> scheduler,
            Provider<Logger> logger,
            Provider<Clock> clock) {
        this.executor = executor;
        this.storage = storage;
        this.scheduler = scheduler;
        this.logger = logger;
        this.clock = clock;
    }

    public static ServiceFactory create(
            Provider<Executor> executor,
            Provider<Storage> storage,
            Provider<Scheduler> scheduler,
            Provider<Logger> logger,
            Provider<Clock> clock) {
        return new ServiceFactory(executor, storage, scheduler, logger, clock);
    }

    public static Worker newInstance(
            Executor executor,
            Storage storage,
            Scheduler scheduler,
            Logger logger,
            Clock clock) {
        return new Worker(executor, storage, scheduler, logger, clock);
    }

    /**
     * Each call builds a new Worker. Whether the dependencies are shared between Workers depends
     * on what each provider returns.
     */
    @Override
    public Worker get() {
        return newInstance(
                executor.get(),
                storage.get(),
                scheduler.get(),
                logger.get(),
                clock.get());
    }
}

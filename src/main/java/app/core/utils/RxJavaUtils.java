package app.core.utils;

import io.reactivex.Scheduler;

import org.jetbrains.annotations.NotNull;

/**
 * Supplies one scheduler for background work and one for UI delivery.
 */
public interface RxJavaUtils {

    @NotNull
    Scheduler getIoScheduler();

    @NotNull
    Scheduler getUiScheduler();

    default Scheduler ioScheduler() { return getIoScheduler(); }

    default Scheduler io() { return getIoScheduler(); }

    default Scheduler getSchedulersIO() { return getIoScheduler(); }

    default Scheduler subscribeScheduler() { return getIoScheduler(); }

    default Scheduler uiScheduler() { return getUiScheduler(); }

    default Scheduler ui() { return getUiScheduler(); }

    default Scheduler mainScheduler() { return getUiScheduler(); }

    default Scheduler mainThreadScheduler() { return getUiScheduler(); }

    default Scheduler getMainThreadScheduler() { return getUiScheduler(); }

    default Scheduler androidSchedulersMainThread() { return getUiScheduler(); }

    default Scheduler getSchedulersMain() { return getUiScheduler(); }

}

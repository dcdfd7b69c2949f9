/*
 * Supplies two RxJava schedulers, one for I/O work and one for the UI thread.
 */
package app.core.utils;

import io.reactivex.Scheduler;

import org.jetbrains.annotations.NotNull;

public interface RxJavaUtils {

    @NotNull
    Scheduler getIoScheduler();

    @NotNull
    Scheduler getUiScheduler();

}

/*
 * A LiveData that delivers each value set through setValue to at most one observer callback.
 * Repeat dispatches of the same value, such as when an observer resubscribes, are ignored until
 * the next setValue.
 */
package app.core.utils;

import androidx.annotation.MainThread;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.concurrent.atomic.AtomicBoolean;

@Deprecated
public class SingleLiveEvent<T> extends MutableLiveData<T> {

    /**
     * Raised by setValue and cleared by the first wrapped observer that consumes the value.
     */
    private final AtomicBoolean pending = new AtomicBoolean(false);

    @Override
    @MainThread
    public void observe(LifecycleOwner owner, final Observer<? super T> observer) {

        hasActiveObservers();

        // Observe the internal MutableLiveData
        super.observe(owner, new Observer<T>() {
            @Override
            public void onChanged(@Nullable T t) {
                // compareAndSet lets exactly one wrapper consume a value, so with several
                // observers only the first one notified receives it.
                if (pending.compareAndSet(true, false)) {
                    observer.onChanged(t);
                }
            }
        });
    }

    @MainThread
    @Override
    public void setValue(@Nullable T t) {
        // Set before super.setValue, because LiveData dispatches to active observers inside that
        // call and they test the flag then.
        pending.set(true);
        super.setValue(t);
    }
}

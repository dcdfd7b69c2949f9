package app.identifier.store;

import io.reactivex.subjects.BehaviorSubject;

import org.jetbrains.annotations.NotNull;

public interface IdentifierStore {

    void setMessage(@NotNull String message);

    /**
     * A BehaviorSubject: each new subscriber first receives the latest message.
     */
    @NotNull
    BehaviorSubject<String> getMessageSubject();
}

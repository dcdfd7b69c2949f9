/*
 * Publishes identifiers into a BehaviorSubject, so a new subscriber first receives the latest one.
 */
package app.identifier.store;

import io.reactivex.subjects.BehaviorSubject;

import org.jetbrains.annotations.NotNull;

public interface IdentifierStore {

    void publish(@NotNull String identifier);

    @NotNull
    BehaviorSubject<String> getIdentifiers();
}

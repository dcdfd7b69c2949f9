package app.identifier.redirect

import app.identifier.store.IdentifierStore
import io.reactivex.subjects.BehaviorSubject

/**
 * Exposes the store's identifier subject; each read of identifierSubject asks the store again
 * instead of caching the subject.
 */
class ErrorStoreHolder(val storeGallazaError: IdentifierStore) {
    val identifierSubject: BehaviorSubject<String>
        get() = storeGallazaError.getIdentifiers()
}

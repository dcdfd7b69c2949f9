package app.identifier.store

import io.reactivex.subjects.BehaviorSubject

/**
 * Keeps the latest backend error identifier and replays it to new subscribers.
 */
class IdentifierStoreImpl : IdentifierStore {

    /**
     * Holds only the most recent identifier; a new subscriber gets that one value and then every
     * later publish.
     */
    private val identifiers: BehaviorSubject<String> = BehaviorSubject.create()

    override fun publish(identifier: String) {
        identifiers.onNext(identifier)
    }

    override fun getIdentifiers(): BehaviorSubject<String> {
        return identifiers
    }
}

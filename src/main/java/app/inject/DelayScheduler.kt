/*
 * Builds the identification status and callback objects lazily, each on first access, and reuses
 * them for the life of this DelayScheduler. All six public objects receive the same
 * resultsListener, a ResultStoreAdapter built over one InternalResultStore, so they share one
 * results store through it.
 */
package app.inject

import app.identification.callbacks.delivery.CallbacksDeliveryImpl
import app.identification.callbacks.status.AutoIdentificationStatusListener
import app.identification.callbacks.status.AutoStatusUpdater
import app.identification.callbacks.status.IdentificationResultStateSaver
import app.identification.callbacks.status.IdentificationResultStore
import app.identification.callbacks.status.ManualIdentificationStatusListener
import app.identification.callbacks.status.ManualStatusUpdater
import app.identification.flow2.IdentificationFailureHandler
import app.identification.results.callbacks.IdentificationResultsHolder
import app.identification.results.callbacks.InternalResultStore
import app.identification.results.listeners.IdentificationResultsListener
import app.identification.results.listeners.ResultStoreAdapter

class DelayScheduler {

    /**
     * Kotlin's default lazy mode is synchronized, so concurrent first accesses still build only
     * one adapter. The object graph is created only when a public property is first read.
     */
    private val resultsListener: IdentificationResultsListener by lazy {
        ResultStoreAdapter(
            resultStore
        )
    }
    /**
     * Declared after resultsListener, but lazy delegation means it is only created when
     * resultsListener is first built, so the forward reference is resolved in time.
     */
    private val resultStore: IdentificationResultsHolder by lazy {
        InternalResultStore()
    }

    /**
     * Reading this or any public property below also creates resultsListener and, through it,
     * resultStore.
     */
    val identificationResultStore: IdentificationResultStore by lazy {
        IdentificationResultStore(resultsListener)
    }

    val autoStatusListener: AutoIdentificationStatusListener by lazy {
        AutoStatusUpdater(resultsListener)
    }

    val manualStatusListener: ManualIdentificationStatusListener by lazy {
        ManualStatusUpdater(resultsListener)
    }

    val identificationFailureHandler: IdentificationFailureHandler by lazy {
        IdentificationFailureHandler(resultsListener)
    }

    val callbacksDelivery: CallbacksDeliveryImpl by lazy {
        CallbacksDeliveryImpl(resultsListener)
    }

    val identificationResultStateSaver: IdentificationResultStateSaver by lazy {
        IdentificationResultStateSaver(resultsListener)
    }

}

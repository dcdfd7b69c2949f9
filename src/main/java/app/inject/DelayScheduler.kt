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
     * Every data source below receives this same adapter, so they all read and write the single
     * InternalResultStore.
     */
    private val verifier: IdentificationResultsListener by lazy {
        ResultStoreAdapter(
            resultStore
        )
    }
    /**
     * Declared after verifier, but lazy delegation means it is only created when verifier is first
     * built, so the forward reference is resolved in time.
     */
    private val resultStore: IdentificationResultsHolder by lazy {
        InternalResultStore()
    }

    val sdkDataSource: IdentificationResultStore by lazy {
        IdentificationResultStore(verifier)
    }

    val documentDataSource: AutoIdentificationStatusListener by lazy {
        AutoStatusUpdater(verifier)
    }

    val faceDataSource: ManualIdentificationStatusListener by lazy {
        ManualStatusUpdater(verifier)
    }

    val livenessDataSource: IdentificationFailureHandler by lazy {
        IdentificationFailureHandler(verifier)
    }

    val verificationDataSource: CallbacksDeliveryImpl by lazy {
        CallbacksDeliveryImpl(verifier)
    }

    val storeFactory: IdentificationResultStateSaver by lazy {
        IdentificationResultStateSaver(verifier)
    }

    fun scheduler() = verificationDataSource

    fun retryDelay() = documentDataSource

    fun timer() = faceDataSource

    fun backoff() = livenessDataSource

}

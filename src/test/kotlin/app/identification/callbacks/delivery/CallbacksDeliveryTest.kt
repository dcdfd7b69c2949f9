/*
 * Checks how DelayScheduler's shared result state collects status updates and hands them on. Tests
 * push statuses through its listeners, its failure handler or a saved Bundle, then read the
 * combined IdentificationResult back through callbacksDelivery.
 */
package app.identification.callbacks.delivery

import android.os.Bundle
import app.identification.results.status.mappings.ResultMapper
import app.inject.DelayScheduler
import com.gallaza.gallazaSdk.api.response.AutoIdentificationStatus
import com.gallaza.gallazaSdk.api.response.ManualIdentificationStatus
import com.gallaza.gallazaSdk.identificationresults.data.models.IdentificationResult
import com.gallaza.gallazaSdk.identificationresults.data.models.InternalManualIdentificationStatus
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CallbacksDeliveryTest {

    private val scheduler = DelayScheduler()

    /**
     * Adding a listener must make callbacksDelivery call it at once with the stored result;
     * single() fails unless exactly one result arrives.
     */
    private fun deliver(from: DelayScheduler = scheduler): IdentificationResult {
        val delivered = mutableListOf<IdentificationResult>()
        from.callbacksDelivery.addListener(object : ResultsDataListener {
            override fun onResultsReceived(result: IdentificationResult) { delivered += result }
        })
        // Removing the listener at once stops it from collecting again when a later deliver call
        // in the same test adds its own.
        from.callbacksDelivery.clearListeners()
        return delivered.single()
    }

    @Test
    fun theHostGetsBothStatusesAsLastReported() {
        scheduler.autoStatusListener.onAutoStatusChanged(AutoIdentificationStatus.APPROVED)
        scheduler.manualStatusListener.onManualStatusChanged(InternalManualIdentificationStatus.WAITING)
        // The later manual status replaces WAITING, so FAILED is what the host should see.
        scheduler.manualStatusListener.onManualStatusChanged(InternalManualIdentificationStatus.FAILED)

        val result = ResultMapper.toGallazaResult(deliver())

        assertEquals(AutoIdentificationStatus.APPROVED, result.autoIdentificationStatus)
        assertEquals(ManualIdentificationStatus.FAILED, result.manualIdentificationStatus)
    }

    @Test
    fun aFailureTurnsEveryAutoStatusButApprovalIntoFailed() {
        // No auto status has been reported yet, so the failure turns the delivered auto status
        // into FAILED.
        scheduler.identificationFailureHandler.failIfNotApproved()
        assertEquals(AutoIdentificationStatus.FAILED, deliver().autoStatus)

        scheduler.autoStatusListener.onAutoStatusChanged(AutoIdentificationStatus.APPROVED)
        // Once approval is recorded, the same failure call leaves APPROVED in place.
        scheduler.identificationFailureHandler.failIfNotApproved()
        assertEquals(AutoIdentificationStatus.APPROVED, deliver().autoStatus)
    }

    @Test
    fun aResultSavedWithTheActivityIsDeliveredAfterRestore() {
        scheduler.autoStatusListener.onAutoStatusChanged(AutoIdentificationStatus.APPROVED)
        scheduler.manualStatusListener.onManualStatusChanged(InternalManualIdentificationStatus.WAITING)
        val outState = Bundle()
        // The saver writes under the key read below; with any other key getParcelable returns null
        // and the !! throws.
        scheduler.identificationResultStateSaver.saveState(outState)

        // A fresh scheduler stands for the recreated activity and holds nothing until the saved
        // result is put back.
        val restored = DelayScheduler()
        restored.identificationResultStore.saveResult(outState.getParcelable("IDENTIFICATION_RESULT_DATA_KEY")!!)

        assertEquals(IdentificationResult(AutoIdentificationStatus.APPROVED, InternalManualIdentificationStatus.WAITING), deliver(restored))
    }
}

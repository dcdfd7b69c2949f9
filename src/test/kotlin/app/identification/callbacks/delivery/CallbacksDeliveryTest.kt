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

    private fun deliver(from: DelayScheduler = scheduler): IdentificationResult {
        val delivered = mutableListOf<IdentificationResult>()
        from.verificationDataSource.addListener(object : ResultsDataListener {
            override fun onResultsReceived(result: IdentificationResult) { delivered += result }
        })
        from.verificationDataSource.clearListeners()
        return delivered.single()
    }

    @Test
    fun theHostGetsBothStatusesAsLastReported() {
        scheduler.documentDataSource.onAutoStatusChanged(AutoIdentificationStatus.APPROVED)
        scheduler.faceDataSource.onManualStatusChanged(InternalManualIdentificationStatus.WAITING)
        scheduler.faceDataSource.onManualStatusChanged(InternalManualIdentificationStatus.FAILED)

        val result = ResultMapper.toGallazaResult(deliver())

        assertEquals(AutoIdentificationStatus.APPROVED, result.autoIdentificationStatus)
        assertEquals(ManualIdentificationStatus.FAILED, result.manualIdentificationStatus)
    }

    @Test
    fun aFailureTurnsEveryAutoStatusButApprovalIntoFailed() {
        scheduler.livenessDataSource.failIfNotApproved()
        assertEquals(AutoIdentificationStatus.FAILED, deliver().autoStatus)

        scheduler.documentDataSource.onAutoStatusChanged(AutoIdentificationStatus.APPROVED)
        scheduler.livenessDataSource.failIfNotApproved()
        assertEquals(AutoIdentificationStatus.APPROVED, deliver().autoStatus)
    }

    @Test
    fun aResultSavedWithTheActivityIsDeliveredAfterRestore() {
        scheduler.documentDataSource.onAutoStatusChanged(AutoIdentificationStatus.APPROVED)
        scheduler.faceDataSource.onManualStatusChanged(InternalManualIdentificationStatus.WAITING)
        val outState = Bundle()
        scheduler.storeFactory.saveState(outState)

        val restored = DelayScheduler()
        restored.sdkDataSource.saveResult(outState.getParcelable("IDENTIFICATION_RESULT_DATA_KEY")!!)

        assertEquals(IdentificationResult(AutoIdentificationStatus.APPROVED, InternalManualIdentificationStatus.WAITING), deliver(restored))
    }
}

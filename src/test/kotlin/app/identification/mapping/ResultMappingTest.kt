/*
 * Checks the two mappings from backend responses: which retake steps are offered again, in what
 * order, and how the identification status string becomes the status the host sees.
 */
package app.identification.mapping

import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaIdentificationStatus
import com.gallaza.gallazaSdk.SdkResponseModels.AutenticationResult.AuthenticationResultResponseInternal
import com.gallaza.gallazaSdk.SdkResponseModels.AutenticationResult.RetakeSteps
import com.gallaza.idenfysdk.core.models.documentTypeData.Step
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ResultMappingTest {

    @Test
    fun onlyStepsMarkedFalseAreRetakenInCaptureOrder() {
        // Keys are in JSON order FACE, BACK, FRONT. BACK is null, so it is not retaken.
        val retakeSteps = Gson().fromJson("""{"FACE":false,"BACK":null,"FRONT":false}""", RetakeSteps::class.java)

        // The result is FRONT then FACE, so the order follows the steps rather than the JSON.
        assertEquals(listOf(Step.FRONT, Step.FACE), RetakeStepMapper().mapFailedSteps(retakeSteps))
        // A step marked true gives an empty list.
        assertEquals(emptyList<Step>(), RetakeStepMapper().mapFailedSteps(Gson().fromJson("""{"FRONT":true}""", RetakeSteps::class.java)))
    }

    @Test
    fun theHostSeesTheStatusWithUnknownOnesAsDeniedAndTheRawStringKept() {
        val mapper = AuthenticationResultMapper()
        // Builds the JSON with the status quoted, or as a bare null when status is null: map(null)
        // parses {"identificationStatus":null}.
        fun map(status: String?) = mapper.mapAuthenticationResult(
            Gson().fromJson("""{"identificationStatus":${status?.let { "\"$it\"" }}}""", AuthenticationResultResponseInternal::class.java)
        )

        for (status in GallazaIdentificationStatus.values()) {
            // Every known status string maps back to its own enum value.
            assertEquals(status, map(status.status).gallazaIdentificationStatus)
        }
        val unknown = map("EXPIRED")
        assertEquals(GallazaIdentificationStatus.DENIED, unknown.gallazaIdentificationStatus)
        assertEquals("EXPIRED", unknown.identificationStatus)
        // A missing status is treated as DENIED in the same way as an unknown one.
        assertEquals(GallazaIdentificationStatus.DENIED, map(null).gallazaIdentificationStatus)
    }
}

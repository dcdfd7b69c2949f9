/*
 * Checks the results-screen rows that StepItemsBuilder makes. With a document type, it returns a
 * ResultAvailableStep with one row per step, in the step list's order, titled for the type and all
 * in the LOADING state. With a null type, it returns a ResultDefaultStep with FRONT then FACE
 * rows.
 */
package app.identification.results.support

import app.identification.results.steps.ResultAvailableStep
import app.identification.results.steps.ResultDefaultStep
import com.gallaza.gallazaSdk.identificationresults.presentation.state.IdentificationResultsStepStateEnum
import com.gallaza.idenfysdk.core.models.documentTypeData.DocumentTypeClass
import com.gallaza.idenfysdk.core.models.documentTypeData.DocumentTypeEnum
import com.gallazaSdk.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StepItemsBuilderTest {

    @Test
    fun everyStepOfTheDocumentGetsALoadingRowTitledForItsType() {
        // The same list is passed as both step lists of the DocumentTypeClass.
        val steps = mutableListOf("FRONT", "BACK", "FACE")
        val rows = (StepItemsBuilder().buildSteps(DocumentTypeClass(DocumentTypeEnum.PASSPORT, steps, steps)) as ResultAvailableStep).results

        assertEquals(steps, rows.map { it.step })
        // BACK is expected to carry the same passport front title as FRONT, and only FACE gets its
        // own title.
        assertEquals(
            listOf(
                R.string.gallaza_identification_results_step_front_document_type_passport_title_v2,
                R.string.gallaza_identification_results_step_front_document_type_passport_title_v2,
                R.string.gallaza_identification_results_step_face
            ),
            rows.map { it.resultsTitleViewModel.stepTitleStart }
        )
        // Reduced to a set, so a single LOADING entry means every row is loading, however many
        // rows there are.
        assertEquals(setOf(IdentificationResultsStepStateEnum.LOADING), rows.map { it.stepState }.toSet())
    }

    @Test
    fun withoutADocumentTypeAPassportFrontAndFaceAreShown() {
        // With no document type, the builder falls back to the default rows.
        val rows = (StepItemsBuilder().buildSteps(null) as ResultDefaultStep).results

        assertEquals(listOf("FRONT", "FACE"), rows.map { it.step })
    }
}

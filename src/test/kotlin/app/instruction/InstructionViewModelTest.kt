/*
 * Checks which instruction pages InstructionViewModel loads for each InstructionEnum. It compares
 * them with the lists InstructionCatalog builds from the same application context. load sets the
 * instruction, loads, then reads the live data's current value at once, so loading is expected to
 * be done when it returns.
 */
package app.instruction

import app.verification.instructions.InstructionCatalog
import com.gallaza.idenfysdk.core.common.presentation.models.InstructionEnum
import com.gallazaSdk.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class InstructionViewModelTest {

    private val context = RuntimeEnvironment.getApplication()

    /**
     * A fresh view model on every call, so no loaded pages carry over between enum values.
     */
    private fun load(instruction: InstructionEnum) = InstructionViewModel().run {
        // What the camera screens do with the value their current step maps to
        setCurrentInstruction(instruction)
        loadInstructions(context)
        // The live data itself must exist after loading, hence the !!. Its value can still be
        // null, as it is for INSTRUCTION_NOT_NEEDED.
        getInstructionsLiveData()!!.value
    }

    @Test
    fun eachDocumentSideLoadsItsOwnPages() {
        // One entry per document side. DRIVER_LICENSE is expected to load the front-side driving
        // licence pages.
        val expected = mapOf(
            InstructionEnum.PASSPORT to InstructionCatalog.passportInstructions(context),
            InstructionEnum.ID_CARD_FRONT to InstructionCatalog.idCardFrontInstructions(context),
            InstructionEnum.ID_CARD_BACK to InstructionCatalog.idCardBackInstructions(context),
            InstructionEnum.DRIVER_LICENSE to InstructionCatalog.drivingLicenseFrontInstructions(context),
            InstructionEnum.RESIDENCE_PERMIT_FRONT to InstructionCatalog.residencePermitFrontInstructions(context),
            InstructionEnum.RESIDENCE_PERMIT_BACK to InstructionCatalog.residencePermitBackInstructions(context),
            InstructionEnum.OTHER_FRONT to InstructionCatalog.otherDocumentsFrontInstructions(context),
            InstructionEnum.OTHER_BACK to InstructionCatalog.otherDocumentsBackInstructions(context),
        )
        // The enum name is the assertion message, so a failure names the mismatching entry.
        expected.forEach { (instruction, pages) -> assertEquals(instruction.name, pages, load(instruction)) }
        // The first passport page must play the passport video resource, not just equal the
        // catalog's list.
        assertEquals(R.raw.gallaza_instructions_passport_correct, load(InstructionEnum.PASSPORT)!![0].video)
    }

    @Test
    fun onlyTheLivenessFaceStepGetsTheZoomPageAndNoInstructionLoadsNothing() {
        val face = load(InstructionEnum.FACE_PHOTO)!!.map { it.video }
        val liveness = load(InstructionEnum.FACE_PHOTO_WITH_LIVENESS)!!.map { it.video }
        // The liveness list must be the plain face list with the zoom video appended as its last
        // page.
        assertEquals(face + R.raw.gallaza_instructions_face_zoom, liveness)
        assertNull(load(InstructionEnum.INSTRUCTION_NOT_NEEDED))
    }
}

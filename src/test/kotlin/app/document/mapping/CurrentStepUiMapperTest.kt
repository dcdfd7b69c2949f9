/*
 * Checks the frame ratio and instruction that the step mapper gives each capture step. These
 * depend on the document type, the partner's liveness flag and whether instructions are on.
 */
package app.document.mapping

import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaUISettings
import com.gallaza.idenfysdk.core.common.presentation.models.InstructionEnum
import com.gallaza.idenfysdk.core.models.documentTypeData.DocumentTypeEnum
import com.gallaza.idenfysdk.core.networking.models.responseBodies.PartnerInfo
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CurrentStepUiMapperTest {

    /**
     * The instructions flag goes both to the mapper and into the UI settings; the partner info is
     * parsed from JSON that sets only zoomLiveliness.
     */
    private fun mapper(instructions: Boolean, liveness: Boolean) = CurrentStepUiMapper(
        instructions,
        GallazaUISettings.GallazaUIBuilder().withInstructions(instructions).build(),
        Gson().fromJson("{\"zoomLiveliness\":$liveness}", PartnerInfo::class.java)
    )

    private fun CurrentStepUiMapper.map(step: String, type: DocumentTypeEnum?) =
        prepareViewModel(step, type).let { it.documentCameraFrameRatio to it.instructionEnum }

    @Test
    fun eachCaptureStepGetsTheFrameAndInstructionsOfItsDocument() {
        // One mapper serves every line below, so order matters: the BACK step with no type relies
        // on ID_CARD from the FRONT line before it.
        val mapper = mapper(instructions = true, liveness = true)
        // Pair equality compares the floats exactly, so each ratio must match to the last bit.
        assertEquals(1.5789474f to InstructionEnum.ID_CARD_FRONT, mapper.map("FRONT", DocumentTypeEnum.ID_CARD))
        // without a type the document of the step before is kept
        assertEquals(1.5789474f to InstructionEnum.ID_CARD_BACK, mapper.map("BACK", null))
        assertEquals(1.4367816f to InstructionEnum.RESIDENCE_PERMIT_BACK, mapper.map("BACK", DocumentTypeEnum.RESIDENCE_PERMIT))
        assertEquals(1.4367816f to InstructionEnum.PASSPORT, mapper.map("FRONT", DocumentTypeEnum.PASSPORT))
        // the face has no frame, and its instruction follows the partner's liveness
        assertEquals(-1f to InstructionEnum.FACE_PHOTO_WITH_LIVENESS, mapper.map("FACE", DocumentTypeEnum.PASSPORT))
        assertEquals(-1f to InstructionEnum.FACE_PHOTO, mapper(instructions = true, liveness = false).map("FACE", DocumentTypeEnum.ID_CARD))
    }

    @Test
    fun noInstructionsWhenTheSettingsLeaveThemOffOrTheStepHasNone() {
        // With instructions off there are none even for an ID card front, and a passport back has
        // none even with them on.
        assertEquals(InstructionEnum.INSTRUCTION_NOT_NEEDED, mapper(instructions = false, liveness = false).map("FRONT", DocumentTypeEnum.ID_CARD).second)
        assertEquals(InstructionEnum.INSTRUCTION_NOT_NEEDED, mapper(instructions = true, liveness = false).map("BACK", DocumentTypeEnum.PASSPORT).second)
    }
}

package app.instruction

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.gallaza.idenfysdk.core.common.presentation.models.InstructionEnum
import com.gallaza.idenfysdk.core.models.InstructionModel

/**
 * Holds which instruction set the screen shows and publishes the matching list; set
 * currentInstruction before calling loadInstructions.
 */
internal class InstructionViewModel : ViewModel() {
    var currentInstruction = InstructionEnum.INSTRUCTION_NOT_NEEDED
    val instructionsLiveData: MutableLiveData<List<InstructionModel>>? = MutableLiveData()

    /**
     * Any value not listed here, including the default INSTRUCTION_NOT_NEEDED, leaves the LiveData
     * unchanged, so observers keep the previous list or receive nothing.
     */
    fun loadInstructions(context :Context) {
        when (currentInstruction) {
            InstructionEnum.INSTRUCTION_OTHER_FRONT -> instructionsLiveData?.value = InstructionCatalog.otherDocumentsFrontInstructions(context)
            InstructionEnum.INSTRUCTION_OTHER_BACK -> instructionsLiveData?.value = InstructionCatalog.otherDocumentsBackInstructions(context)
            InstructionEnum.INSTRUCTION_RP_FRONT -> instructionsLiveData?.value = InstructionCatalog.residencePermitFrontInstructions(context)
            InstructionEnum.INSTRUCTION_RP_BACK -> instructionsLiveData?.value = InstructionCatalog.residencePermitBackInstructions(context)
            InstructionEnum.INSTRUCTION_ID_FRONT -> instructionsLiveData?.value = InstructionCatalog.idCardFrontInstructions(context)
            InstructionEnum.INSTRUCTION_ID_BACK -> instructionsLiveData?.value = InstructionCatalog.idCardBackInstructions(context)
            // Passports have a single instruction set, so only the front case exists.
            InstructionEnum.INSTRUCTION_PASSPORT_FRONT -> instructionsLiveData?.value = InstructionCatalog.passportInstructions(context)
            InstructionEnum.INSTRUCTION_DL_FRONT -> instructionsLiveData?.value = InstructionCatalog.drivingLicenseFrontInstructions(context)
            // Both face cases share one catalog entry; the flag is true only for
            // INSTRUCTION_FACE_NFC.
            InstructionEnum.INSTRUCTION_FACE_FRONT -> instructionsLiveData?.value = InstructionCatalog.faceInstructions(context,false)
            InstructionEnum.INSTRUCTION_FACE_NFC -> instructionsLiveData?.value = InstructionCatalog.faceInstructions(context,true)
            else -> {}
        }
    }
}

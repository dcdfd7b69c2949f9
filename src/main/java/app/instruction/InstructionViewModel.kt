/*
 * Holds which capture step the flow is on and publishes the matching instruction list through
 * LiveData. A caller first sets currentInstruction, then calls loadInstructions with a Context.
 * That call looks the list up in InstructionCatalog and stores it as the LiveData value, which
 * observers or instructionList then read. The order matters because loadInstructions reads only
 * the stored enum.
 */
package app.instruction

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.verification.instructions.InstructionCatalog
import com.gallaza.idenfysdk.core.common.presentation.models.InstructionEnum
import com.gallaza.idenfysdk.core.models.InstructionModel

class InstructionViewModel : ViewModel() {
    /**
     * The JVM names stop the generated accessors from clashing with the explicit
     * getCurrentInstruction and setCurrentInstruction functions below, which would otherwise
     * compile to the same signatures.
     */
    @get:JvmName("currentInstruction") @set:JvmName("currentInstruction")
    var currentInstruction = InstructionEnum.INSTRUCTION_NOT_NEEDED
    /**
     * Renamed for the same reason, so the generated getter does not collide with
     * getInstructionsLiveData.
     */
    @get:JvmName("instructionsLiveData")
    val instructionsLiveData: MutableLiveData<List<InstructionModel>>? = MutableLiveData()

    // The accessor names the camera screens call
    fun getCurrentInstruction() = currentInstruction

    fun setCurrentInstruction(instruction: InstructionEnum) {
        currentInstruction = instruction
    }

    fun getInstructionsLiveData() = instructionsLiveData

    /** The instructions loaded last, or none. */
    fun instructionList(): List<InstructionModel> = instructionsLiveData?.value.orEmpty()

    fun loadInstructions(context :Context) {
        // This assigns the value directly, so it must run on the main thread. A step with no case
        // here, such as INSTRUCTION_NOT_NEEDED, leaves the previously loaded list unchanged.
        when (currentInstruction) {
            InstructionEnum.OTHER_FRONT -> instructionsLiveData?.value = InstructionCatalog.otherDocumentsFrontInstructions(context)
            InstructionEnum.OTHER_BACK -> instructionsLiveData?.value = InstructionCatalog.otherDocumentsBackInstructions(context)
            InstructionEnum.RESIDENCE_PERMIT_FRONT -> instructionsLiveData?.value = InstructionCatalog.residencePermitFrontInstructions(context)
            InstructionEnum.RESIDENCE_PERMIT_BACK -> instructionsLiveData?.value = InstructionCatalog.residencePermitBackInstructions(context)
            InstructionEnum.ID_CARD_FRONT -> instructionsLiveData?.value = InstructionCatalog.idCardFrontInstructions(context)
            InstructionEnum.ID_CARD_BACK -> instructionsLiveData?.value = InstructionCatalog.idCardBackInstructions(context)
            InstructionEnum.PASSPORT -> instructionsLiveData?.value = InstructionCatalog.passportInstructions(context)
            InstructionEnum.DRIVER_LICENSE -> instructionsLiveData?.value = InstructionCatalog.drivingLicenseFrontInstructions(context)
            // Both face cases share one catalog entry; the flag is true only for
            // FACE_PHOTO_WITH_LIVENESS.
            InstructionEnum.FACE_PHOTO -> instructionsLiveData?.value = InstructionCatalog.faceInstructions(context,false)
            InstructionEnum.FACE_PHOTO_WITH_LIVENESS -> instructionsLiveData?.value = InstructionCatalog.faceInstructions(context,true)
            else -> {}
        }
    }
}

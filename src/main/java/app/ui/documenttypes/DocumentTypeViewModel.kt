/*
 * Turns the chosen document type and the partner info into a ConfirmationUiModel through
 * ConfirmationMapper and publishes it in state. Because state.value is set directly,
 * loadDocumentTypes must be called on the main thread.
 */
package app.ui.documenttypes

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.confirmation.mapper.ConfirmationMapper
import app.confirmation.model2.ConfirmationUiModel
import com.gallaza.idenfysdk.core.models.documentTypeData.DocumentTypeClass
import com.gallaza.idenfysdk.core.networking.models.responseBodies.PartnerInfo

class DocumentTypeViewModel : ViewModel() {
    private val mapper = ConfirmationMapper()
    val state = MutableLiveData<ConfirmationUiModel>()

    fun loadDocumentTypes(
        documentTypeClass: DocumentTypeClass,
        partnerInfo: PartnerInfo,
    ) {
        state.value = mapper.map(documentTypeClass, partnerInfo)
    }
}

package app.agreement.viewmodel

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModel
import app.agreement.model.InitialAgreementDataModel
import app.agreement.store.AgreementDataHolder
import com.gallazaSdk.R

class InitialAgreementViewModel() : ViewModel() {
    val viewState: MediatorLiveData<InitialAgreementDataModel> = MediatorLiveData<InitialAgreementDataModel>()

    init {
        // Every change in the shared holder is validated and republished. The source is only
        // observed while viewState has active observers.
        viewState.addSource(AgreementDataHolder.viewData ){publishViewModel(it)}
    }

    /**
     * Puts a changed model back into the shared holder, which republishes it through [viewState]
     */
    fun updateAgreementData(viewModel: InitialAgreementDataModel?) {
        AgreementDataHolder.viewData.value = viewModel
    }

    /**
     * Function publishViewModel
     *
     * Validates the given [InitialAgreementDataModel] in place and puts it into [viewState]
     */
    fun publishViewModel(viewModel: InitialAgreementDataModel?) {
        if (viewModel == null) return

        // This mutates the same instance the holder stores, so the holder's value changes too
        // without a new emission.
        validateViewModel(viewModel)
        // Start can be pressed only while the agreement is complete
        viewModel.isStartSessionButtonEnabled = viewModel.isStartSessionButtonActive
        viewState.value = viewModel
    }

    /**
     * Function validateViewModel
     *
     * Updates the start button state and error message of [InitialAgreementDataModel]
     */
    fun validateViewModel(viewData: InitialAgreementDataModel) {
        // Only the first matching branch applies. If none matches, the model is left untouched.
        when {
            //everything is active -> btn enabled to be pressed
            viewData.isCheckBox1Enabled && viewData.isCheckBox2Enabled && (viewData.selectedCountryFromList != null || viewData.selectedCountryFromPartnerInfo != null) -> {
                // errorMessageId keeps whatever value it had before.
                viewData.isStartSessionButtonActive = true
                return
            }

            //check if terms are checked and no issuing country selected
            viewData.isCheckBox1Enabled && viewData.isCheckBox2Enabled && (viewData.selectedCountryFromList == null && viewData.selectedCountryFromPartnerInfo == null) -> {
                viewData.isStartSessionButtonActive = false
                viewData.errorMessageId = R.string.gallaza_error_message_select_your_document_issuing_country_message
                return
            }

            //terms are not checked -> btn can not be pressed
            !viewData.isCheckBox1Enabled || !viewData.isCheckBox2Enabled -> {
                viewData.isStartSessionButtonActive = false
                viewData.errorMessageId = R.string.gallaza_error_message_agree_with_terms_of_service
                return
            }
        }
    }
}

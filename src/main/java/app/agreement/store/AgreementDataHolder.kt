/*
 * Shares one agreement-screen model through a process-wide MutableLiveData; resetFlags publishes a
 * copy with checkboxes, start-button flags, list country and error cleared, keeping partner
 * country, country-selection and visibility fields.
 */
package app.agreement.store

import androidx.lifecycle.MutableLiveData
import app.agreement.model.InitialAgreementDataModel
import com.gallaza.idenfysdk.core.extensions.livedataextensions.default_

object AgreementDataHolder {
    var viewData: MutableLiveData<InitialAgreementDataModel> = MutableLiveData<InitialAgreementDataModel>().default_(
        InitialAgreementDataModel()
    )

    fun resetFlags() {
        viewData.value = viewData.value?.copy(
            isCheckBox1Enabled = false,
            isCheckBox2Enabled = false,
            isStartSessionButtonEnabled = false,
            isStartSessionButtonActive = false,
            selectedCountryFromList = null,
            errorMessageId = null,
        )
    }

    val selection get() = viewData.value

    fun setSelection(selection: InitialAgreementDataModel?) {
        viewData.value = selection
    }

    fun refresh(liveData: MutableLiveData<InitialAgreementDataModel>) {
        // Setting the same value again makes LiveData notify observers anew, such as after fields
        // were changed in place.
        liveData.value = liveData.value
    }
}

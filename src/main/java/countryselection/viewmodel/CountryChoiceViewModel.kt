package countryselection.viewmodel

import androidx.lifecycle.ViewModel
import app.agreement.store.AgreementDataHolder
import com.gallaza.gallazaSdk.countriesselection.ui.model.CountryModel

class CountryChoiceViewModel : ViewModel() {

    /**
     * Setting LiveData value must happen on the main thread.
     */
    fun selectCountry(country: CountryModel) {
        val agreementData =
            AgreementDataHolder.viewData.value
        // When no agreement data is held, nothing is selected, but null is still written back and
        // observers are notified again.
        agreementData?.selectCountry(country)
        // Reassign the value so observers are notified of the change
        AgreementDataHolder.viewData.value =
            agreementData
    }
}

/*
 * Points the doc-scanning repository at a country and asks it to fetch that country's document
 * templates. The fetch is kept under the library lifecycle disposable. When the repository is
 * null, every call does nothing.
 */
package app.data.onboarding

import com.gallaza.docscanning.docScanningRepo.IDocScanningRepository
import com.gallaza.gallazaSdk.countriesselection.ui.model.CountryModel
import com.gallaza.idenfysdk.core.networking.models.requestBodies.AuthTokenRequest
import io.reactivex.disposables.CompositeDisposable

/**
 * Sets the selected country for [IDocScanningRepository] and loads the document image templates
 * for that country from the API.
 */
class DocumentTemplateLoader(
    private val repository: IDocScanningRepository?,
    private val libraryLifecycleDisposable: CompositeDisposable,
    private val authTokenRequest: AuthTokenRequest,
) {
    /**
     * Unlike setCountryIso, this also records the country as the one selected from IP. A null
     * model returns before the repository is touched.
     */
    fun setCountryItem(countryModel: CountryModel?) {
        countryModel ?: return
        // The download country is set before the template request for the same code is made.
        repository?.setCountryOfDocumentDownload(countryModel.countryCode)
        repository?.getTemplateFromAPI(
            libraryLifecycleDisposable,
            authTokenRequest,
            countryModel.countryCode,
            null
        )
        repository?.setSelectedCountryFromIP(countryModel.countryCode)
    }

    fun setCountryIso(countryISO: String) {
        repository?.setCountryOfDocumentDownload(countryISO)
        repository?.getTemplateFromAPI(
            libraryLifecycleDisposable,
            authTokenRequest,
            countryISO,
            null
        )
    }
}

/*
 * Gathers what onboarding needs before it starts. Document types, partner info and the country
 * detected from IP are subscribed together through Single.zip. The results are then combined with
 * the countries list held by CountriesProvider into one InitialLoadingData. If any of the three
 * sources fails, the combined Single fails too.
 */
package app.data.onboarding

import app.countries.CountriesProvider
import app.countries.CountryCodeUseCase
import app.initialloading.InitialLoadingData
import com.gallaza.gallazaSdk.countriesselection.ui.model.CountryModel
import com.gallaza.idenfysdk.core.models.documentTypeData.DocumentTypeClass
import com.gallaza.idenfysdk.core.networking.models.responseBodies.CountryCode
import com.gallaza.idenfysdk.core.networking.models.responseBodies.PartnerInfoDTO
import io.reactivex.Single

class OnboardingDataLoader(
    private val getCountriesListUseCase: CountriesProvider,
    private val getDocumentTypesUseCase: DocumentTypesFetcher,
    private val getPartnerInfoUseCase: PartnerInfoFetcher,
    private val getCountryByIpUseCase: CountryCodeUseCase,
) {
    private fun buildOnboardingData(
        countriesList: List<CountryModel>,
        partnerInfo: PartnerInfoDTO,
        documents: List<DocumentTypeClass>,
        countryCode: CountryCode,
    ): InitialLoadingData = InitialLoadingData(
        documents,
        PartnerInfoMapper.toPartnerInfo(partnerInfo),
        countryCode,
        countriesList,
    )

    fun loadOnboardingData(): Single<InitialLoadingData> {
        // Starts loading countries before the zip runs. The zipper later reads the countries
        // LiveData with !!, so if its value or data is still null, the exception thrown there is
        // emitted as the Single's error.
        getCountriesListUseCase.loadCountries()
        return Single.zip(
            getDocumentTypesUseCase.getDocumentTypes(),
            getPartnerInfoUseCase.getPartnerInfo(),
            getCountryByIpUseCase.getCountryCode()
        ) { documentsList, partnerInfo, countryCode ->
            val documents = mutableListOf<DocumentTypeClass>()
            if (documentsList.isNotEmpty()) {
                documentsList.forEach {
                    // The step list is copied twice so the two lists in each DocumentTypeClass can
                    // change independently.
                    documents.add(DocumentTypeClass(it.type, it.stepEnums.toMutableList(), it.stepEnums.toMutableList()))
                }
            }
            val countries = getCountriesListUseCase.countries.value!!.data!!
            buildOnboardingData(
                countries,
                partnerInfo,
                documents,
                countryCode
            )
        }
    }
}

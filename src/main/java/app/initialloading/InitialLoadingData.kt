/*
 * Holds the data loaded up front in one immutable value: document types, partner details, the
 * country code in countyCodeFromIP, and the country list.
 */
package app.initialloading

import com.gallaza.idenfysdk.core.models.documentTypeData.DocumentTypeClass
import com.gallaza.idenfysdk.core.networking.models.responseBodies.CountryCode
import com.gallaza.idenfysdk.core.networking.models.responseBodies.PartnerInfo
import com.gallaza.gallazaSdk.countriesselection.ui.model.CountryModel

data class InitialLoadingData(val documentTypes: List<DocumentTypeClass>, val partnerInfo: PartnerInfo, val countyCodeFromIP: CountryCode, val countriesList: List<CountryModel>)

// Stand-in for the optional document-scanning module's template repository: the members the SDK
// calls. The SDK only receives one (it may be null) and never creates one, so no implementation.
package com.gallaza.docscanning.docScanningRepo

import io.reactivex.disposables.CompositeDisposable

interface IDocScanningRepository {
    fun setCountryOfDocumentDownload(countryIso: String)

    fun getTemplateFromAPI(disposables: CompositeDisposable, authTokenRequest: Any, countryIso: String, listener: Any?)

    fun setSelectedCountryFromIP(countryIso: String)
}

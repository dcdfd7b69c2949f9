/*
 * Fetches the country code that the API resolves from the device's IP, wrapped in the shared
 * retryWhenError helper.
 */
package app.countries

import app.api.ApiService
import com.gallaza.idenfysdk.core.extensions.rxextensions.retryWhenError
import com.gallaza.idenfysdk.core.networking.models.responseBodies.CountryCode
import io.reactivex.Single

class CountryCodeUseCase
constructor(private val apiService: ApiService) {

    fun getCountryCode(): Single<CountryCode> {
        return apiService.countryByIP.retryWhenError(5, 5, false)
    }

}

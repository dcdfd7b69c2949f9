/*
 * Reads the token from the SDK settings at call time and wraps it in AuthTokenRequest for
 * getPartnerInfo. It returns the retryWhenError-wrapped Single without subscribing, and
 * OnboardingDataLoader zips it with the other onboarding requests.
 */
package app.data.onboarding

import app.api.ApiService
import com.gallaza.idenfysdk.core.extensions.rxextensions.retryWhenError
import com.gallaza.idenfysdk.core.networking.models.requestBodies.AuthTokenRequest
import com.gallaza.idenfysdk.core.networking.models.responseBodies.PartnerInfoDTO
import io.reactivex.Single

/**
 * Loads the partner info from the API, retrying on errors.
 */
class PartnerInfoFetcher(
    private val apiService: ApiService,
    private val storeUserDetails: SettingsProvider,
) {
    fun getPartnerInfo(): Single<PartnerInfoDTO> {
        val token = storeUserDetails.getSdkSettings().token
        return retryWhenError(
            apiService.getPartnerInfo(AuthTokenRequest(token)),
            5,
            5,
            false
        )
    }
}

/*
 * Serves the liveness licence from the in-memory holder when one is present, and otherwise from
 * the API with retries. It also stores licences into that holder when saveLicense is called.
 */
package app.zoom.source

import app.api.ApiService
import app.liveness.dto.LivenessLicenseDto
import app.liveness.model2.LivenessLicense
import app.liveness.sdk.init.LivenessLicenseMapper
import app.zoom.holder.FaceSessionHolder
import com.gallaza.idenfysdk.core.extensions.rxextensions.retryWhenError
import io.reactivex.Single
import io.reactivex.functions.Function

class LivenessDataStore(
    private val apiService: ApiService,
    private val zoomLicenseDatasStore: FaceSessionHolder,
) : SessionSource {

    private object LivenessLicenseDtoMapper :
        Function<LivenessLicenseDto, LivenessLicense> {

        override fun apply(it: LivenessLicenseDto): LivenessLicense {
            return LivenessLicenseMapper.toLivenessLicense(it)
        }
    }

    override fun saveLicense(livelinessLicense: LivenessLicense) {
        zoomLicenseDatasStore.setLicense(livelinessLicense)
    }

    override fun fetchSession(): Single<LivenessLicense> {
        // The holder is checked when fetchSession is called, not when the returned Single is
        // subscribed.
        val maybeLicense = zoomLicenseDatasStore.getFaceSession()
        return if (maybeLicense == null) {
            // A licence fetched here is not put in the holder; saveLicense must be called to cache
            // it.
            apiService.livenessLicense.map(LivenessLicenseDtoMapper).retryWhenError(5, 5, false)
        } else {
            Single.just(maybeLicense)
        }
    }

}

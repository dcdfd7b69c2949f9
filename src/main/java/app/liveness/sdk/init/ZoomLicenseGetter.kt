/*
 * Returns the liveness licence as a Single by delegating to the session source's fetchSession.
 */
package app.liveness.sdk.init

import app.liveness.model2.LivenessLicense
import app.zoom.source.SessionSource
import io.reactivex.Single

class ZoomLicenseGetter(private val zoomLicenseRepository: SessionSource) {

    fun getLicense(): Single<LivenessLicense> = zoomLicenseRepository.fetchSession()

}

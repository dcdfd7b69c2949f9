/*
 * Stores a liveness licence by passing it to the session source's saveLicense and does nothing
 * else.
 */
package app.liveness.sdk.init

import app.liveness.model2.LivenessLicense
import app.zoom.source.SessionSource

class ZoomLicenseSetter(private val zoomLicenseRepository: SessionSource) {

    fun setLicense(livelinessLicense: LivenessLicense) {
        zoomLicenseRepository.saveLicense(livelinessLicense)
    }
}

/*
 * Converts the nullable licence DTO into a LivenessLicense, replacing each missing field with an
 * empty string so the licence text still has all three lines.
 */
package app.liveness.sdk.init

import app.liveness.dto.LivenessLicenseDto
import app.liveness.model2.LivenessLicense

object LivenessLicenseMapper {
    /**
     * Maps the API object to domain object.
     */

    fun toLivenessLicense(livelinessLicenseDTO: LivenessLicenseDto): LivenessLicense =
        LivenessLicense(
            expiryDate = livelinessLicenseDTO.expiryDate ?: "",
            key = livelinessLicenseDTO.key ?: "",
            appId = livelinessLicenseDTO.appId ?: ""
        )

}

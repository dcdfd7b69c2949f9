/*
 * Converts the internal authentication result into the public response. It keeps the raw status
 * string and error message and adds the matched GallazaIdentificationStatus constant.
 */
package app.identification.mapping

import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaIdentificationStatus
import com.gallaza.gallazaSdk.SdkResponseModels.AutenticationResult.AuthenticationResultResponse
import com.gallaza.gallazaSdk.SdkResponseModels.AutenticationResult.AuthenticationResultResponseInternal

class AuthenticationResultMapper {

    fun mapAuthenticationResult(authenticationResultResponseInternal: AuthenticationResultResponseInternal): AuthenticationResultResponse {

        val identificationStatus = authenticationResultResponseInternal.identificationStatus

        // Any status other than approved, suspected or reviewing is treated as denied
        val status = when {

            identificationStatus == GallazaIdentificationStatus.APPROVED.status
            -> GallazaIdentificationStatus.APPROVED

            // Because && binds tighter than ||, this reads DENIED or (not SUSPECTED and not
            // REVIEWING): an unlisted value lands here, while SUSPECTED and REVIEWING fail both
            // parts and reach their own branches.
            identificationStatus == GallazaIdentificationStatus.DENIED.status ||
                    identificationStatus != GallazaIdentificationStatus.SUSPECTED.status
            && identificationStatus != GallazaIdentificationStatus.REVIEWING.status
            -> GallazaIdentificationStatus.DENIED

            identificationStatus == GallazaIdentificationStatus.SUSPECTED.status
            -> GallazaIdentificationStatus.SUSPECTED

            identificationStatus == GallazaIdentificationStatus.REVIEWING.status
            -> GallazaIdentificationStatus.REVIEWING

            else -> GallazaIdentificationStatus.DENIED
        }

        // The first argument is the unmapped string, so callers get both the server value and the
        // resolved constant.
        return AuthenticationResultResponse(authenticationResultResponseInternal.identificationStatus,
            authenticationResultResponseInternal.errorMessage, status)
    }
}

/*
 * Models an identification lookup as either a response carrying the internal authentication result
 * data or the singleton EmptyOutcome, which holds no data.
 */
package com.gallaza.gallazaSdk.identificationresults.domain.models

import com.gallaza.gallazaSdk.SdkResponseModels.AutenticationResult.AuthenticationResultResponseInternal

sealed class IdentificationOutcome {

    data class ResponseOutcome(
        val data: AuthenticationResultResponseInternal
    ) : IdentificationOutcome() {
        override fun toString(): String {
            return "IdentificationResultResponseData(data=$data)"
        }
    }

    object EmptyOutcome : IdentificationOutcome()
}

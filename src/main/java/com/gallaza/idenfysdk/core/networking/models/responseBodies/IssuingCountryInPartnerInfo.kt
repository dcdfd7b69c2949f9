package com.gallaza.idenfysdk.core.networking.models.responseBodies

/**
 * The issuing country that the partner fixes for its sessions, if any.
 */
sealed class IssuingCountryInPartnerInfo {
    data class IssuingCountryProvided(val country: String) : IssuingCountryInPartnerInfo()

    /**
     * A single shared object, since the absent case carries no data.
     */
    object IssuingCountryNotProvided : IssuingCountryInPartnerInfo()
}

package com.gallaza.idenfysdk.core.networking.models.responseBodies

/**
 * The country of the user's IP address, as a country code (GET other/geoip-country).
 */
data class CountryCode(val countryCode: String?)

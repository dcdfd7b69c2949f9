package com.gallaza.idenfysdk.core.networking.models.requestBodies

/**
 * The issuing country of the document, as a country code (POST identification/set/country).
 */
data class CountrySetRequest(val authToken: String, val country: String)

package com.gallaza.idenfysdk.core.networking.models.requestBodies

/**
 * The platform of the session, e.g. "MOBILE_SDK" (POST identification/set/platform).
 */
data class SetDeviceTypeForAPI(val authToken: String, val platform: String)

package com.gallaza.idenfysdk.core.networking.models.responseBodies

/**
 * Where the session ends and whether it succeeded; success is null while there is no outcome
 * (POST identification/get/redirect-url).
 */
data class URLResponse(val redirectUrl: String?, val success: Boolean?)

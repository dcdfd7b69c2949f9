package com.gallaza.idenfysdk.core.networking.models.requestBodies

/**
 * Asks for a presigned upload of the step's photo, or of the named recording.
 */
data class S3RequestData(val authToken: String, val step: String)

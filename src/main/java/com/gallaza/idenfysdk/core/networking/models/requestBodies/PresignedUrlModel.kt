package com.gallaza.idenfysdk.core.networking.models.requestBodies

/**
 * A presigned upload: the form's target url and the fields that the form sends before the file.
 */
data class PresignedUrlModel(val url: String, val fields: Fields) {
    /**
     * All four values are declared non-null strings.
     */
    data class Fields(val key: String, val AWSAccessKeyId: String, val signature: String, val policy: String)
}

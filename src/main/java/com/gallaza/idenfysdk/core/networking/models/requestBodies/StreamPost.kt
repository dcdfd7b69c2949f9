package com.gallaza.idenfysdk.core.networking.models.requestBodies

/**
 * A step's photo as base64, uploaded through the backend (POST storage/store/upload).
 */
data class StreamPost(val authToken: String, val base64: String, val step: String)

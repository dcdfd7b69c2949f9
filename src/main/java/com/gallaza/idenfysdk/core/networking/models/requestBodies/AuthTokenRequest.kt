/*
 * Request body holding only the session's auth token.
 */
package com.gallaza.idenfysdk.core.networking.models.requestBodies

data class AuthTokenRequest(val authToken: String)

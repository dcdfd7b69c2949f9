/*
 * Gives AuthTokenRequestFactory a second name that only this module can use.
 */
package app.network.auth

internal typealias RequestAuthenticator = AuthTokenRequestFactory

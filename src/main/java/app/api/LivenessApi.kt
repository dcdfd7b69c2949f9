/*
 * Makes the liveness service interface usable under the app.api package as well.
 */
package app.api

typealias LivenessApi = app.liveness.api.LivenessApi

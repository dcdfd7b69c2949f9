/*
 * Makes the liveness-and-photo result type usable here under the name SessionResult.
 */
package app.liveness.session.model

typealias SessionResult = app.liveness.model2.LivenessAndPhotoResult

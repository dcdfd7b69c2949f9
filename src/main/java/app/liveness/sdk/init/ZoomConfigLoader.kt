/*
 * Makes LivenessLicenseProvider usable under a second name in this package.
 */
package app.liveness.sdk.init

typealias ZoomConfigLoader = LivenessLicenseProvider

/*
 * Makes the camera controller usable from this package under a view-model name.
 */
package app.sdk.internal.document.camera.controller

typealias CameraSessionViewModel = app.camera.viewmodel.CameraController

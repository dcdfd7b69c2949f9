/*
 * Pairs a liveness pass or fail flag with the photo captured alongside it.
 */
package app.liveness.model2

import com.gallaza.gallazaSdk.sharedcamerasession.ui.model.CameraSessionImageResult

data class LivenessAndPhotoResult(val isLivenessSuccess: Boolean, val photoResult: CameraSessionImageResult)

/*
 * Sealed set of destinations the liveness flow can move to; only the ID-check destination carries
 * data, a ZoomIdCheckInitializationParentVC.
 */
package app.gallaza.liveness.navigation

import com.gallaza.gallazaSdk.liveness.idcheck.presentation.models.ZoomIdCheckInitializationParentVC

sealed class FlowDestination {
    object Welcome : FlowDestination()
    object Consent : FlowDestination()
    data class NavigateToLivenessIdCheckFlow(val zoomIdCheckInitializationParentVC: ZoomIdCheckInitializationParentVC) : FlowDestination()
    object Finish : FlowDestination()
}

// Stand-in for the FaceTec liveness SDK's callbacks through which a processor tells the running
// session how to go on; ZoomSessionActivity implements them.
package com.facetec.zoom.sdk

interface ZoomFaceMapResultCallback {
    fun succeed()
    fun succeed(nextStep: ZoomIDScanNextStep)
    fun cancel()
}

interface ZoomIDScanResultCallback {
    fun cancel()
}

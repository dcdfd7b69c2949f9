// Stand-in for the FaceTec liveness SDK's enums: the constants the SDK's callers name, plus
// NOT_INITIALIZED for an SDK without a valid licence and UNSUCCESS for an ID scan with no document.
package com.facetec.zoom.sdk

enum class ZoomSDKStatus { NOT_INITIALIZED, INITIALIZED, DEVICE_LOCKED_OUT, GRACE_PERIOD_EXCEEDED }

enum class ZoomAuditTrailType(internal val height: Int) { HEIGHT_640(640) }

enum class ZoomSessionStatus {
    SESSION_COMPLETED_SUCCESSFULLY, NOT_INITIALIZED, TIMEOUT, GRACE_PERIOD_EXCEEDED,
    UNKNOWN_INTERNAL_ERROR, CAMERA_PERMISSION_DENIED, CAMERA_INITIALIZATION_ISSUE
}

enum class ZoomIDScanStatus { SUCCESS, UNSUCCESS }

enum class ZoomIDScanNextStep { SELECT_PASSPORT, SELECT_ID_CARD }

enum class ZoomExitAnimationStyle { NONE }

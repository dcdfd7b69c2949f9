package com.gallaza.idenfysdk.core.logging

import android.util.Log

/**
 * Debug log of the SDK's lifecycle, camera and host-callback events, one tag per kind.
 */
object LoggingHelper {

    fun LogLifecycleInfo(event: String) {
        Log.d("GallazaLifecycle", event)
    }

    fun onDestroyView(name: String) {
        // Appends the name with no separator, e.g. "Home" logs "onDestroyViewHome".
        Log.d("GallazaLifecycle", "onDestroyView$name")
    }

    fun logCameraSessionEvents(event: String) {
        Log.d("GallazaCameraSession", event)
    }

    fun logSDKCallbacks(event: String) {
        Log.d("GallazaSDKCallbacks", event)
    }

    /**
     * Info level and the caller's own tag, unlike the debug-level methods above.
     */
    fun logInfo(tag: String, message: String) {
        Log.i(tag, message)
    }
}

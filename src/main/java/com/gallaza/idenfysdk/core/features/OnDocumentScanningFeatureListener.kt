package com.gallaza.idenfysdk.core.features

import android.graphics.Bitmap

/**
 * Results of the optional document scanning module for the screen that hosts it.
 */
interface OnDocumentScanningFeatureListener {
    /**
     * Implementers must keep this exact capitalised name; it is part of the interface.
     */
    fun OnProvideDocScanningResults(scanBitmap: Bitmap)

    fun onDocScanningBackPressed(isBackPressed: Boolean)

    fun onDocScanningDismiss(isDismissed: Boolean)

    fun fragmentShouldBeSwitched()
}

package com.gallaza.gallazaSdk.core.ui.view

import com.gallaza.gallazaSdk.innersdkinitialization.GallazaInitializationMethod

/**
 * Indexed by GallazaInitializationMethod.ordinal: 1 returns the result through setResult and
 * finish (REGULAR), 2 hands it to the callbacks (WITH_MANUAL_RESULTS; in exitFlow, a user
 * exit event).
 */
internal object GallazaInitializationMethodOrdinals {
    /**
     * Methods not set here stay 0, which matches neither case.
     */
    val cases = IntArray(GallazaInitializationMethod.values().size).apply {
        this[GallazaInitializationMethod.REGULAR.ordinal] = 1
        this[GallazaInitializationMethod.WITH_MANUAL_RESULTS.ordinal] = 2
    }
}

package com.gallaza.gallazaSdk.CoreSdkInitialization

import android.graphics.Typeface

/**
 * The system typefaces used when no custom font is set.
 */
enum class FontEnum(val typeface: Typeface) {
    /**
     * Holds the platform's static Typeface, so every use shares that one instance.
     */
    DEFAULT(Typeface.DEFAULT),
    DEFAULT_BOLD(Typeface.DEFAULT_BOLD)
}

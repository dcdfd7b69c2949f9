package com.gallaza.gallazaSdk.api.logging

class GallazaSDKLoggingSettings {

    /**
     * NONE logs nothing; FULL also logs the liveness feature's states.
     */
    enum class GallazaSDKLoggingEnum {
        NONE,
        FULL
    }

    object GallazaSDKLoggingConstants {
        const val gallazaLivenessFeatureLogging = "GallazaLivenessFeature"
    }
}

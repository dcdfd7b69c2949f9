package com.gallaza.gallazaSdk.liveness.idcheck.presentation.models

/** Defines the different stages of the Zoom ID check process. */
sealed class ZoomIdCheckInitializationStep {
    object Started : ZoomIdCheckInitializationStep()
    object Finished : ZoomIdCheckInitializationStep()
}

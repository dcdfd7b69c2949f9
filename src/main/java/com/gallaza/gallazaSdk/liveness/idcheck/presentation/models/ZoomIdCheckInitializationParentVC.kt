package com.gallaza.gallazaSdk.liveness.idcheck.presentation.models

/** Defines from which screen id check was opened. */
enum class ZoomIdCheckInitializationParentVC {
    DocumentsSelection,
    IdentificationResults,
    SplashScreen,
    ConfirmationView,
    CountrySelection,
}

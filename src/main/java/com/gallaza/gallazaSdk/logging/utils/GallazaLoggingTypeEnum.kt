/*
 * Lists the logging categories, each carrying a string tag for one SDK screen or stage, such as
 * the camera session or leaving the SDK.
 */
package com.gallaza.gallazaSdk.logging.utils

enum class GallazaLoggingTypeEnum(val tag: String){
    CAMERALOG("CameraLog"),
    SPLASHSCREEN("SplashScreen"),
    COUNTRYSELECTION("CountrySelection"),
    DOCUMENTSELECTION("DocumentSelection"),
    LANGUAGESELECTION("LanguageSelection"),
    CONFIRMATION("Confirmation"),
    CAMERASESSION("CameraSession"),
    UPLOADSESSION("UploadSession"),
    IDENTIFICATIONRESULTS("IdentificationResults"),
    LEAVINGSDK("LeavingSDK")
}

package app.liveness.sdk.init

typealias ZoomConfigLoader = LivenessLicenseProvider

typealias ZoomCheckSetup = ZoomLivenessProcessor

typealias SdkInitializer = LivenessPhotoUploader

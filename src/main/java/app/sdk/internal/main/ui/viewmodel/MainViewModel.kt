package app.sdk.internal.main.ui.viewmodel

/** The shared view model under the name ui/camera/BaseCameraFragment imports. */
typealias MainViewModel = app.identification.viewmodel.IdentificationViewModel

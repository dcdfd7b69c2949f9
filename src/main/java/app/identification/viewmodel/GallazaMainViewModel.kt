package app.identification.viewmodel

/** The shared view model under the name some screens import. */
typealias GallazaMainViewModel = IdentificationViewModel

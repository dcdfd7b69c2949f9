/*
 * Lets model2 code use the confirmation view model under a shorter name.
 */
package app.confirmation.model2

typealias ConfirmationUiModel = app.confirmation.viewmodel.ConfirmationDocumentDataUIViewModel

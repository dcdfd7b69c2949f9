package app.confirmation.viewmodel

/**
 * titleRes holds the document-type description string, not a step title.
 */
data class ConfirmationDocumentDataUIViewModel(
    val imageRes: Int,
    val titleRes: Int,
    val stepList: List<Int>
)

package app.confirmation.viewmodel

/**
 * stepTitleRes holds the document-type description string, not a step title.
 */
data class ConfirmationDocumentDataUIViewModel(
    val documentImageRes: Int,
    val stepTitleRes: Int,
    val stepListRes: List<Int>
)

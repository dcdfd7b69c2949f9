/*
 * Display data for one results step; image, divider and state are var, so callers can change them
 * in place.
 */
package app.identification.results.state

import com.gallaza.gallazaSdk.identificationresults.presentation.state.IdentificationResultsStepStateEnum

data class IdentificationResultsStepUIViewModel(
    val step: String,
    var stepImageRes: Int,
    var stepDividerRes: Int,
    val resultsTitleViewModel: ResultsTitleViewModel,
    var stepState: IdentificationResultsStepStateEnum
)

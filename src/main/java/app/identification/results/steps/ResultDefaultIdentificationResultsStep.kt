package app.identification.results.steps

import app.identification.results.state.IdentificationResultsStepUIViewModel

/**
 * Carries the step rows shown before any result is available.
 */
internal data class ResultDefaultIdentificationResultsStep(val data: List<IdentificationResultsStepUIViewModel>) : IdentificationResultsStep()

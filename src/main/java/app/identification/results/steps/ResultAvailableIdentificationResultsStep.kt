package app.identification.results.steps

import app.identification.results.state.IdentificationResultsStepUIViewModel

/**
 * Carries the step rows shown once a result is available.
 */
internal data class ResultAvailableIdentificationResultsStep(val data: List<IdentificationResultsStepUIViewModel>) :
    IdentificationResultsStep()

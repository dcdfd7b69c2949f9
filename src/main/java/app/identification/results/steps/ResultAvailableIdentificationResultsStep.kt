/*
 * Results step variant carrying a list of step view models, one per step.
 */
package app.identification.results.steps

import app.identification.results.state.IdentificationResultsStepUIViewModel

data class ResultAvailableStep(val results: List<IdentificationResultsStepUIViewModel>) :
    IdentificationResultsStep()

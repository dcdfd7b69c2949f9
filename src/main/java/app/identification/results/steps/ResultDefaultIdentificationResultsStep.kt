/*
 * Default results step variant, carrying its own list of step view models.
 */
package app.identification.results.steps

import app.identification.results.state.IdentificationResultsStepUIViewModel

data class ResultDefaultStep(val results: List<IdentificationResultsStepUIViewModel>) : IdentificationResultsStep()

/*
 * Adapts an IdentificationResultsHolder to IdentificationResultsListener by forwarding setResults
 * and getResults straight to it, so the result is stored only in the holder and the adapter keeps
 * no state.
 */
package app.identification.results.listeners

import app.identification.results.callbacks.IdentificationResultsHolder
import com.gallaza.gallazaSdk.identificationresults.data.models.IdentificationResult

class ResultStoreAdapter(private val storeIdentificationCallbackStatusManual: IdentificationResultsHolder) : IdentificationResultsListener {
	
	override fun setResults(internalGallazaIdentificationResult: IdentificationResult) =
		storeIdentificationCallbackStatusManual.setResults(internalGallazaIdentificationResult)
	
	override fun getResults(): IdentificationResult = storeIdentificationCallbackStatusManual.getResults()
}

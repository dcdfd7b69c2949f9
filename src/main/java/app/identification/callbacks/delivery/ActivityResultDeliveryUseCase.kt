package app.identification.callbacks.delivery

import android.content.Context
import android.content.Intent

import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaController
import com.gallaza.gallazaSdk.core.ui.view.GallazaMainActivity
import com.gallaza.idenfysdk.core.logging.LoggingHelper
import com.gallaza.gallazaSdk.identificationresults.data.models.IdentificationResult
import app.identification.results.status.mappings.ResultMapper

/**
 * The context must be an GallazaMainActivity; any other context throws a ClassCastException when a
 * result arrives.
 */
class ActivityResultDeliveryUseCase(private val context: Context) :
    ResultsDataListener {

    // Hands the mapped result back to the caller of the SDK activity and closes it
    override fun onResultsReceived(internalGallazaIdentificationResult: IdentificationResult) {
        // Mapping happens before the cast, so the result is logged even if the context is not the
        // SDK activity.
        val identificationResult = ResultMapper.toGallazaResult(internalGallazaIdentificationResult)
        LoggingHelper.logInfo(TAG, "identificationResult:$identificationResult")

        // The intent carries only the mapped result under a fixed extra key, so a receiver reading
        // it must use the same key string.
        val intent = Intent()
        intent.putExtra(INTENT_GALLAZA_IDENTIFICATION_RESULT, identificationResult)
        (context as GallazaMainActivity).setResult(
            GallazaController.GALLAZA_IDENTIFICATION_RESULT_CODE,
            intent
        )

        (context).finish()
    }

    companion object {
        private const val TAG = "CallbacksDeliveryUseCaseImpl"
        private const val INTENT_GALLAZA_IDENTIFICATION_RESULT = "GALLAZA_IDENTIFICATION_RESULT"
    }

}

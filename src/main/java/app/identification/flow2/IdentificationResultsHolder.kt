package app.identification.flow2

import app.identification.flow.DocumentView
import app.identification.results.presenters.IdentificationResultsPresenter
import com.gallaza.gallazaSdk.SdkResponseModels.AutenticationResult.RetakeSteps
import com.gallaza.gallazaSdk.identificationresults.domain.models.IdentificationOutcome
import io.reactivex.subjects.BehaviorSubject

/**
 * Exposes the identification results subject and stores retake steps.
 */
class IdentificationResultsHolder
    constructor(private val checkingIdentificationResultsUseCase: IdentificationResultsPresenter,
                private val storeIdentificationSessionData: DocumentView
    ) {

    // Behavior subject: a new subscriber receives the last outcome at once, if there is one.
    fun getResultsSubject(): BehaviorSubject<IdentificationOutcome> {
        return checkingIdentificationResultsUseCase.getResultsSubject()
    }


    // Retake steps are not kept here; they go straight to the document view.
    fun saveRetakeSteps(retakeSteps: RetakeSteps) {
        storeIdentificationSessionData.showRetakeSteps(retakeSteps)
    }
}

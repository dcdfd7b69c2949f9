/*
 * Presenter with start, pause, reset and finish calls that publishes IdentificationOutcome through
 * a BehaviorSubject, which hands late subscribers the latest value.
 */
package app.identification.results.presenters;

import com.gallaza.gallazaSdk.identificationresults.domain.models.IdentificationOutcome;

import io.reactivex.subjects.BehaviorSubject;

import org.jetbrains.annotations.NotNull;

public interface IdentificationResultsPresenter {
    @NotNull
    BehaviorSubject<IdentificationOutcome> getResultsSubject();

    void start();
    void pause();
    void reset();
    void finish();
}

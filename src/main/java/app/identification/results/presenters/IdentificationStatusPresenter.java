/*
 * Presenter that publishes ManualIdentificationResult through a BehaviorSubject, so each new
 * subscriber first gets the latest one, alongside start, stop, retry and a setter for non-null
 * IdentificationUserDetails.
 */
package app.identification.results.presenters;

import app.identification.details.IdentificationUserDetails;

import com.gallaza.gallazaSdk.identificationresults.domain.models.ManualIdentificationResult;

import io.reactivex.subjects.BehaviorSubject;

import org.jetbrains.annotations.NotNull;

public interface IdentificationStatusPresenter {
    @NotNull
    BehaviorSubject<ManualIdentificationResult> getStatusSubject();

    void stop();
    void start();
    void retry();
    void setUserDetails(@NotNull IdentificationUserDetails userDetails);
}

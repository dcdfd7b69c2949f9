/*
 * Exposes identification statuses on a PublishSubject plus start; subscribers see only statuses
 * emitted after they subscribe.
 */
package app.identification.analysis;

import app.identification.result.IdentificationStatus;

import io.reactivex.subjects.PublishSubject;

import org.jetbrains.annotations.NotNull;

public interface DocumentAnalyzationContract {

    @NotNull
    PublishSubject<IdentificationStatus> getEventSubject();

    void start();
}

/*
 * Accepts bitmaps for analysis and emits IdentificationResult values on a PublishSubject, which
 * gives each subscriber only later results.
 */
package app.identification.analysis;

import android.graphics.Bitmap;

import app.identification.result.IdentificationResult;

import io.reactivex.subjects.PublishSubject;

import org.jetbrains.annotations.NotNull;

public interface AnalysisResultSource {

    void submitBitmap(@NotNull Bitmap bitmap);

    @NotNull
    PublishSubject<IdentificationResult> getResultsSubject();
}

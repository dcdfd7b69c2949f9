/*
 * Callback that receives a non-null IdentificationResult through its single method,
 * onResultsReceived.
 */
package app.identification.callbacks.delivery;

import com.gallaza.gallazaSdk.identificationresults.data.models.IdentificationResult;

import org.jetbrains.annotations.NotNull;

public interface ResultsDataListener {
    void onResultsReceived(@NotNull IdentificationResult result);
}

/*
 * Gets and sets one non-null IdentificationResult. The signatures match
 * IdentificationResultsHolder's, but the two types are unrelated.
 */
package app.identification.results.listeners;

import com.gallaza.gallazaSdk.identificationresults.data.models.IdentificationResult;

import org.jetbrains.annotations.NotNull;

public interface IdentificationResultsListener {
    @NotNull
    IdentificationResult getResults();
    void setResults(@NotNull IdentificationResult results);
}

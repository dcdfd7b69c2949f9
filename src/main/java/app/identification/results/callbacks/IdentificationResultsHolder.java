/*
 * Contract for storing one non-null IdentificationResult and reading it back, where getResults is
 * declared never null.
 */
package app.identification.results.callbacks;

import com.gallaza.gallazaSdk.identificationresults.data.models.IdentificationResult;

import org.jetbrains.annotations.NotNull;

public interface IdentificationResultsHolder {
    void setResults(@NotNull IdentificationResult results);
    @NotNull
    IdentificationResult getResults();
}

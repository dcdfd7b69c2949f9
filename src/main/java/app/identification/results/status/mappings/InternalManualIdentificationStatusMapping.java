/*
 * Maps InternalManualIdentificationStatus ordinals to case numbers when the class initializes:
 * WAITING 1, APPROVED 2, FAILED 3, INACTIVE 4.
 */
package app.identification.results.status.mappings;

import com.gallaza.gallazaSdk.identificationresults.data.models.InternalManualIdentificationStatus;

// Ordinal lookup table for switches over InternalManualIdentificationStatus.
public final class InternalManualIdentificationStatusMapping {
    public static final int[] $SwitchMap$com$gallaza$gallazaSdk$identificationresults$data$models$InternalManualIdentificationStatus;

    static {
        // The array length comes from values(), so every constant has a slot, and any constant not
        // assigned below keeps 0.
        $SwitchMap$com$gallaza$gallazaSdk$identificationresults$data$models$InternalManualIdentificationStatus = new int[InternalManualIdentificationStatus.values().length];
        $SwitchMap$com$gallaza$gallazaSdk$identificationresults$data$models$InternalManualIdentificationStatus[InternalManualIdentificationStatus.WAITING.ordinal()] = 1;
        $SwitchMap$com$gallaza$gallazaSdk$identificationresults$data$models$InternalManualIdentificationStatus[InternalManualIdentificationStatus.APPROVED.ordinal()] = 2;
        $SwitchMap$com$gallaza$gallazaSdk$identificationresults$data$models$InternalManualIdentificationStatus[InternalManualIdentificationStatus.FAILED.ordinal()] = 3;
        // For example, an INACTIVE status indexes its own ordinal and reads 4, whatever position
        // INACTIVE holds in the enum.
        $SwitchMap$com$gallaza$gallazaSdk$identificationresults$data$models$InternalManualIdentificationStatus[InternalManualIdentificationStatus.INACTIVE.ordinal()] = 4;
    }
}

/*
 * Turns an IdentificationResultsStatus ordinal into a fixed case number that does not depend on
 * constant order: LOADING gives 1, SUCCESS 2 and ERROR 3. The table is filled once, when the class
 * is initialized.
 */
package app.identification.results.callbacks;

import com.gallaza.gallazaSdk.identificationresults.presentation.state.IdentificationResultsUploadedPhotosState;

// Ordinal lookup table for switches over IdentificationResultsStatus.
public final class IdentificationResultsStatusMapping {
    public static final int[] $SwitchMap$com$gallaza$gallazaSdk$identificationresults$presentation$state$IdentificationResultsUploadedPhotosState$IdentificationResultsStatus;

    static {
        // The array is sized from values().length, so every status has a slot, and a status that
        // is not set below keeps 0.
        $SwitchMap$com$gallaza$gallazaSdk$identificationresults$presentation$state$IdentificationResultsUploadedPhotosState$IdentificationResultsStatus = new int[IdentificationResultsUploadedPhotosState.IdentificationResultsStatus.values().length];
        $SwitchMap$com$gallaza$gallazaSdk$identificationresults$presentation$state$IdentificationResultsUploadedPhotosState$IdentificationResultsStatus[IdentificationResultsUploadedPhotosState.IdentificationResultsStatus.LOADING.ordinal()] = 1;
        $SwitchMap$com$gallaza$gallazaSdk$identificationresults$presentation$state$IdentificationResultsUploadedPhotosState$IdentificationResultsStatus[IdentificationResultsUploadedPhotosState.IdentificationResultsStatus.SUCCESS.ordinal()] = 2;
        // For example, an ERROR status looks up the slot at its own ordinal and gets 3, wherever
        // ERROR sits in the enum.
        $SwitchMap$com$gallaza$gallazaSdk$identificationresults$presentation$state$IdentificationResultsUploadedPhotosState$IdentificationResultsStatus[IdentificationResultsUploadedPhotosState.IdentificationResultsStatus.ERROR.ordinal()] = 3;
    }
}

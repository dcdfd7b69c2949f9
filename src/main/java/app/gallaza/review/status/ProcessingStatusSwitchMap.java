/*
 * Builds two lookup tables, once at class initialization, that turn a GallazaProcessingStatus
 * ordinal into a case number: FINISHED is 1, PROCESSING is 2 and NOT_STARTED is 3. Each array is
 * sized from values().length, so any constant not assigned here reads as 0.
 */
package app.gallaza.review.status;

import com.gallaza.gallazaSdk.core.domain.models.GallazaProcessingStatus;

/**
 * Ordinal-to-case lookup tables for switches over {@link GallazaProcessingStatus}.
 */
public final class ProcessingStatusSwitchMap {
    /**
     * A caller indexes this array with status.ordinal() and switches on the result; for example,
     * PROCESSING gives 2.
     */
    public static final int[] $SwitchMap$com$gallaza$gallazaSdk$core$domain$models$GallazaProcessingStatus;
    /**
     * Holds the same three entries as the table above, in its own array.
     */
    public static final int[] $SwitchMap$com$gallaza$gallazaSdk$core$domain$models$GallazaProcessingStatus$;

    static {
        $SwitchMap$com$gallaza$gallazaSdk$core$domain$models$GallazaProcessingStatus = new int[GallazaProcessingStatus.values().length];
        $SwitchMap$com$gallaza$gallazaSdk$core$domain$models$GallazaProcessingStatus[GallazaProcessingStatus.FINISHED.ordinal()] = 1;
        $SwitchMap$com$gallaza$gallazaSdk$core$domain$models$GallazaProcessingStatus[GallazaProcessingStatus.PROCESSING.ordinal()] = 2;
        $SwitchMap$com$gallaza$gallazaSdk$core$domain$models$GallazaProcessingStatus[GallazaProcessingStatus.NOT_STARTED.ordinal()] = 3;

        $SwitchMap$com$gallaza$gallazaSdk$core$domain$models$GallazaProcessingStatus$ = new int[GallazaProcessingStatus.values().length];
        $SwitchMap$com$gallaza$gallazaSdk$core$domain$models$GallazaProcessingStatus$[GallazaProcessingStatus.FINISHED.ordinal()] = 1;
        $SwitchMap$com$gallaza$gallazaSdk$core$domain$models$GallazaProcessingStatus$[GallazaProcessingStatus.PROCESSING.ordinal()] = 2;
        $SwitchMap$com$gallaza$gallazaSdk$core$domain$models$GallazaProcessingStatus$[GallazaProcessingStatus.NOT_STARTED.ordinal()] = 3;
    }
}

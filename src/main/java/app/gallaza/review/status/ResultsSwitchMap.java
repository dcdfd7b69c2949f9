/*
 * Builds five ordinal-to-case tables in one static block, before any lookup can run. Four cover
 * GallazaProcessingStatus and one covers IdentificationResultsStepStateEnum. The first two status
 * tables number FINISHED, PROCESSING and NOT_STARTED as 1, 2 and 3. The last two reverse that
 * order, so NOT_STARTED is 1 and FINISHED is 3. The step state table maps LOADING to 1, ERROR to 2
 * and SUCCESS to 3. Every array length comes from its enum's values().length, so constants left
 * unassigned read as 0.
 */
package app.gallaza.review.status;

import com.gallaza.gallazaSdk.core.domain.models.GallazaProcessingStatus;
import com.gallaza.gallazaSdk.identificationresults.presentation.state.IdentificationResultsStepStateEnum;

/**
 * Ordinal-to-case lookup tables for switches over the processing status and results step state enums.
 */
public final class ResultsSwitchMap {
    /**
     * A lookup such as FINISHED.ordinal() into this array yields 1, which the caller's switch
     * matches as its first case.
     */
    public static final int[] $SwitchMap$com$gallaza$gallazaSdk$core$domain$models$GallazaProcessingStatus;
    public static final int[] $SwitchMap$com$gallaza$gallazaSdk$core$domain$models$GallazaProcessingStatus$;
    /**
     * Indexed by a step state's ordinal; for example, ERROR yields 2.
     */
    public static final int[] $SwitchMap$com$gallaza$gallazaSdk$identificationresults$presentation$state$IdentificationResultsStepStateEnum;
    /**
     * This numbering differs from the first two tables: NOT_STARTED is 1 here but 3 there. A case
     * number read from this array must only be matched against this table's numbering.
     */
    public static final int[] $SwitchMap$com$gallaza$gallazaSdk$core$domain$models$GallazaProcessingStatus$$;
    public static final int[] $SwitchMap$com$gallaza$gallazaSdk$core$domain$models$GallazaProcessingStatus$$$;

    static {
        // Sizing by values().length makes every ordinal a valid index, with no out-of-bounds read.
        // Any status not listed below stays 0, which matches no case.
        $SwitchMap$com$gallaza$gallazaSdk$core$domain$models$GallazaProcessingStatus = new int[GallazaProcessingStatus.values().length];
        $SwitchMap$com$gallaza$gallazaSdk$core$domain$models$GallazaProcessingStatus[GallazaProcessingStatus.FINISHED.ordinal()] = 1;
        $SwitchMap$com$gallaza$gallazaSdk$core$domain$models$GallazaProcessingStatus[GallazaProcessingStatus.PROCESSING.ordinal()] = 2;
        $SwitchMap$com$gallaza$gallazaSdk$core$domain$models$GallazaProcessingStatus[GallazaProcessingStatus.NOT_STARTED.ordinal()] = 3;

        $SwitchMap$com$gallaza$gallazaSdk$core$domain$models$GallazaProcessingStatus$ = new int[GallazaProcessingStatus.values().length];
        $SwitchMap$com$gallaza$gallazaSdk$core$domain$models$GallazaProcessingStatus$[GallazaProcessingStatus.FINISHED.ordinal()] = 1;
        $SwitchMap$com$gallaza$gallazaSdk$core$domain$models$GallazaProcessingStatus$[GallazaProcessingStatus.PROCESSING.ordinal()] = 2;
        $SwitchMap$com$gallaza$gallazaSdk$core$domain$models$GallazaProcessingStatus$[GallazaProcessingStatus.NOT_STARTED.ordinal()] = 3;

        // This array is sized by the step state enum, not the status enum, so it must only be
        // indexed with IdentificationResultsStepStateEnum ordinals.
        $SwitchMap$com$gallaza$gallazaSdk$identificationresults$presentation$state$IdentificationResultsStepStateEnum = new int[IdentificationResultsStepStateEnum.values().length];
        $SwitchMap$com$gallaza$gallazaSdk$identificationresults$presentation$state$IdentificationResultsStepStateEnum[IdentificationResultsStepStateEnum.LOADING.ordinal()] = 1;
        $SwitchMap$com$gallaza$gallazaSdk$identificationresults$presentation$state$IdentificationResultsStepStateEnum[IdentificationResultsStepStateEnum.ERROR.ordinal()] = 2;
        $SwitchMap$com$gallaza$gallazaSdk$identificationresults$presentation$state$IdentificationResultsStepStateEnum[IdentificationResultsStepStateEnum.SUCCESS.ordinal()] = 3;

        $SwitchMap$com$gallaza$gallazaSdk$core$domain$models$GallazaProcessingStatus$$ = new int[GallazaProcessingStatus.values().length];
        $SwitchMap$com$gallaza$gallazaSdk$core$domain$models$GallazaProcessingStatus$$[GallazaProcessingStatus.NOT_STARTED.ordinal()] = 1;
        $SwitchMap$com$gallaza$gallazaSdk$core$domain$models$GallazaProcessingStatus$$[GallazaProcessingStatus.PROCESSING.ordinal()] = 2;
        $SwitchMap$com$gallaza$gallazaSdk$core$domain$models$GallazaProcessingStatus$$[GallazaProcessingStatus.FINISHED.ordinal()] = 3;

        // Has the same reversed numbering as the table above, in a separate array.
        $SwitchMap$com$gallaza$gallazaSdk$core$domain$models$GallazaProcessingStatus$$$ = new int[GallazaProcessingStatus.values().length];
        $SwitchMap$com$gallaza$gallazaSdk$core$domain$models$GallazaProcessingStatus$$$[GallazaProcessingStatus.NOT_STARTED.ordinal()] = 1;
        $SwitchMap$com$gallaza$gallazaSdk$core$domain$models$GallazaProcessingStatus$$$[GallazaProcessingStatus.PROCESSING.ordinal()] = 2;
        $SwitchMap$com$gallaza$gallazaSdk$core$domain$models$GallazaProcessingStatus$$$[GallazaProcessingStatus.FINISHED.ordinal()] = 3;
    }
}

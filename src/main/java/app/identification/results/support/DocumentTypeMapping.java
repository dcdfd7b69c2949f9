/*
 * Builds two separate ordinal tables over DocumentTypeEnum, each sized to values().length and
 * filled once on class initialization with the same numbering: PASSPORT 1, RESIDENCE_PERMIT 2,
 * ID_CARD 3, OTHER 4, DRIVER_LICENSE 5.
 */
package app.identification.results.support;

import com.gallaza.idenfysdk.core.models.documentTypeData.DocumentTypeEnum;

// Ordinal lookup tables for switches over DocumentTypeEnum.
public final class DocumentTypeMapping {
    public static final int[] $SwitchMap$com$gallaza$idenfysdk$core$models$documentTypeData$DocumentTypeEnum;
    /**
     * This second table, whose name ends in a dollar sign, is a distinct array, so writing one
     * does not change the other, and each assigns only these five constants.
     */
    public static final int[] $SwitchMap$com$gallaza$idenfysdk$core$models$documentTypeData$DocumentTypeEnum$;

    static {
        $SwitchMap$com$gallaza$idenfysdk$core$models$documentTypeData$DocumentTypeEnum = new int[DocumentTypeEnum.values().length];
        $SwitchMap$com$gallaza$idenfysdk$core$models$documentTypeData$DocumentTypeEnum[DocumentTypeEnum.PASSPORT.ordinal()] = 1;
        $SwitchMap$com$gallaza$idenfysdk$core$models$documentTypeData$DocumentTypeEnum[DocumentTypeEnum.RESIDENCE_PERMIT.ordinal()] = 2;
        $SwitchMap$com$gallaza$idenfysdk$core$models$documentTypeData$DocumentTypeEnum[DocumentTypeEnum.ID_CARD.ordinal()] = 3;
        $SwitchMap$com$gallaza$idenfysdk$core$models$documentTypeData$DocumentTypeEnum[DocumentTypeEnum.OTHER.ordinal()] = 4;
        $SwitchMap$com$gallaza$idenfysdk$core$models$documentTypeData$DocumentTypeEnum[DocumentTypeEnum.DRIVER_LICENSE.ordinal()] = 5;
        // It is filled with the same values as the first table, so a lookup of DRIVER_LICENSE
        // returns 5 from either, and any constant outside the five reads 0.
        $SwitchMap$com$gallaza$idenfysdk$core$models$documentTypeData$DocumentTypeEnum$ = new int[DocumentTypeEnum.values().length];
        $SwitchMap$com$gallaza$idenfysdk$core$models$documentTypeData$DocumentTypeEnum$[DocumentTypeEnum.PASSPORT.ordinal()] = 1;
        $SwitchMap$com$gallaza$idenfysdk$core$models$documentTypeData$DocumentTypeEnum$[DocumentTypeEnum.RESIDENCE_PERMIT.ordinal()] = 2;
        $SwitchMap$com$gallaza$idenfysdk$core$models$documentTypeData$DocumentTypeEnum$[DocumentTypeEnum.ID_CARD.ordinal()] = 3;
        $SwitchMap$com$gallaza$idenfysdk$core$models$documentTypeData$DocumentTypeEnum$[DocumentTypeEnum.OTHER.ordinal()] = 4;
        $SwitchMap$com$gallaza$idenfysdk$core$models$documentTypeData$DocumentTypeEnum$[DocumentTypeEnum.DRIVER_LICENSE.ordinal()] = 5;
    }
}

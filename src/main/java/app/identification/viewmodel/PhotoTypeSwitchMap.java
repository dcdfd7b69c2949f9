/*
 * Lookup from a PhotoToCroppingType ordinal to a case number: DOCUMENT gives 1 and FACE gives 2.
 */
package app.identification.viewmodel;

import com.gallaza.gallazaSdk.camerasession.ui.model.PhotoToCroppingType;

public final class PhotoTypeSwitchMap {

    public static final int[] $SwitchMap$com$gallaza$gallazaSdk$camerasession$ui$model$PhotoToCroppingType;

    // Maps each PhotoToCroppingType constant to its switch case index.
    static {
        // Sized by values().length, so constants not listed read 0, as Java int arrays start
        // zeroed.
        $SwitchMap$com$gallaza$gallazaSdk$camerasession$ui$model$PhotoToCroppingType = new int[PhotoToCroppingType.values().length];
        $SwitchMap$com$gallaza$gallazaSdk$camerasession$ui$model$PhotoToCroppingType[PhotoToCroppingType.DOCUMENT.ordinal()] = 1;
        $SwitchMap$com$gallaza$gallazaSdk$camerasession$ui$model$PhotoToCroppingType[PhotoToCroppingType.FACE.ordinal()] = 2;
    }
}

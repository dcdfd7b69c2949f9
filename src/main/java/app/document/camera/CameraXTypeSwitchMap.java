/*
 * Lookup from a CameraXPhotoTakingType ordinal to a case number: WITH_FRAMES gives 1 and
 * WITH_PICTURE gives 2.
 */
package app.document.camera;

import com.gallaza.gallazaSdk.sharedcamerasession.ui.model.CameraXPhotoTakingType;

public final class CameraXTypeSwitchMap {

    public static final int[] $SwitchMap$com$gallaza$gallazaSdk$sharedcamerasession$ui$model$CameraXPhotoTakingType;

    // Maps each CameraXPhotoTakingType constant to its switch case index.
    static {
        // Sized by values().length so any ordinal is a valid index; constants not listed read 0,
        // as Java int arrays start zeroed.
        $SwitchMap$com$gallaza$gallazaSdk$sharedcamerasession$ui$model$CameraXPhotoTakingType = new int[CameraXPhotoTakingType.values().length];
        $SwitchMap$com$gallaza$gallazaSdk$sharedcamerasession$ui$model$CameraXPhotoTakingType[CameraXPhotoTakingType.WITH_FRAMES.ordinal()] = 1;
        $SwitchMap$com$gallaza$gallazaSdk$sharedcamerasession$ui$model$CameraXPhotoTakingType[CameraXPhotoTakingType.WITH_PICTURE.ordinal()] = 2;
    }
}

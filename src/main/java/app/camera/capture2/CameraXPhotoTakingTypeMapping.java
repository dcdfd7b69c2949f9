package app.camera.capture2;

import com.gallaza.gallazaSdk.sharedcamerasession.ui.model.CameraXPhotoTakingType;

// Ordinal lookup table for switches over CameraXPhotoTakingType.
public final class CameraXPhotoTakingTypeMapping {
    /**
     * Index is an enum ordinal; value is the switch case label. Entries left at zero mean no case
     * matched, so a switch falls to its default branch.
     */
    public static final int[] $SwitchMap$com$gallaza$gallazaSdk$sharedcamerasession$ui$model$CameraXPhotoTakingType;

    static {
        // Sized from values() so every ordinal is in bounds. Constants added to the enum later
        // simply map to zero.
        $SwitchMap$com$gallaza$gallazaSdk$sharedcamerasession$ui$model$CameraXPhotoTakingType = new int[CameraXPhotoTakingType.values().length];
        $SwitchMap$com$gallaza$gallazaSdk$sharedcamerasession$ui$model$CameraXPhotoTakingType[CameraXPhotoTakingType.WITH_FRAMES.ordinal()] = 1;
        $SwitchMap$com$gallaza$gallazaSdk$sharedcamerasession$ui$model$CameraXPhotoTakingType[CameraXPhotoTakingType.WITH_PICTURE.ordinal()] = 2;
    }
}

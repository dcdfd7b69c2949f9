/*
 * Builds, once when the class is initialized, an int array indexed by CameraXPhotoTakingType
 * ordinal that maps WITH_FRAMES to 1 and WITH_PICTURE to 2, while any other constant reads 0.
 */
package app.camera.capture2;

import com.gallaza.gallazaSdk.sharedcamerasession.ui.model.CameraXPhotoTakingType;

// Ordinal lookup table for switches over CameraXPhotoTakingType.
public final class CameraXPhotoTakingTypeMapping {
    public static final int[] CASE_BY_ORDINAL;

    static {
        CASE_BY_ORDINAL = new int[CameraXPhotoTakingType.values().length];
        CASE_BY_ORDINAL[CameraXPhotoTakingType.WITH_FRAMES.ordinal()] = 1;
        CASE_BY_ORDINAL[CameraXPhotoTakingType.WITH_PICTURE.ordinal()] = 2;
    }
}

/*
 * When the class initializes, it fills an array with one slot per
 * HandleBackActionFromCameraSessionEnum constant, sets CloseSDK's slot to 1 and leaves every other
 * slot at the default 0.
 */
package app.camera.capture2;

import com.gallaza.gallazaSdk.camerasession.domain.model.event.HandleBackActionFromCameraSessionEnum;

// Ordinal lookup table for switches over HandleBackActionFromCameraSessionEnum.
public final class HandleBackActionMapping {
    public static final int[] CASE_BY_ORDINAL;

    static {
        CASE_BY_ORDINAL = new int[HandleBackActionFromCameraSessionEnum.values().length];
        CASE_BY_ORDINAL[HandleBackActionFromCameraSessionEnum.CloseSDK.ordinal()] = 1;
    }
}

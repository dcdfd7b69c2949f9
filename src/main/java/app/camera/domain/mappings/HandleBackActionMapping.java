/*
 * The array is sized to every HandleBackActionFromCameraSessionEnum constant when the class
 * initializes, and only CloseSDK's slot is set, to 1, so any other constant's ordinal reads 0.
 */
package app.camera.domain.mappings;

import com.gallaza.gallazaSdk.camerasession.domain.model.event.HandleBackActionFromCameraSessionEnum;

// Ordinal lookup table for switches over HandleBackActionFromCameraSessionEnum.
public final class HandleBackActionMapping {
    public static final int[] CASE_BY_ORDINAL;

    static {
        CASE_BY_ORDINAL = new int[HandleBackActionFromCameraSessionEnum.values().length];
        CASE_BY_ORDINAL[HandleBackActionFromCameraSessionEnum.CloseSDK.ordinal()] = 1;
    }
}

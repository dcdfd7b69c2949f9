/*
 * Lookup from a HandleBackActionFromCameraSessionEnum ordinal to a case number, in which CloseSDK
 * is 1.
 */
package app.document.camera;

import com.gallaza.gallazaSdk.camerasession.domain.model.event.HandleBackActionFromCameraSessionEnum;

public final class SessionBackActionSwitchMap {

    public static final int[] $SwitchMap$com$gallaza$gallazaSdk$camerasession$domain$model$event$HandleBackActionFromCameraSessionEnum;

    // Maps each HandleBackActionFromCameraSessionEnum constant to its switch case index.
    static {
        // Sized by values().length, so every other constant reads 0 and matches no numbered case.
        $SwitchMap$com$gallaza$gallazaSdk$camerasession$domain$model$event$HandleBackActionFromCameraSessionEnum = new int[HandleBackActionFromCameraSessionEnum.values().length];
        $SwitchMap$com$gallaza$gallazaSdk$camerasession$domain$model$event$HandleBackActionFromCameraSessionEnum[HandleBackActionFromCameraSessionEnum.CloseSDK.ordinal()] = 1;
    }
}

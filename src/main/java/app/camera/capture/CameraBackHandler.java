package app.camera.capture;

import com.gallaza.gallazaSdk.camerasession.domain.model.event.HandleBackActionFromCameraSessionEnum;

import org.jetbrains.annotations.NotNull;

/**
 * A contract for handling back-press navigation from the camera session.
 */
public interface CameraBackHandler {
    /**
     * Provides the action to be taken when a back-press is initiated.
     *
     * @return A non-null enum representing the required back action.
     */
    @NotNull HandleBackActionFromCameraSessionEnum getBackAction();

    // The camera screens ask under these names
    @NotNull default HandleBackActionFromCameraSessionEnum execute() { return getBackAction(); }

    @NotNull default HandleBackActionFromCameraSessionEnum getHandleBackActionEnum() { return getBackAction(); }
}

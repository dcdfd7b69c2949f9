package com.gallaza.gallazaSdk.liveness.idcheck.domain.usecases;

import com.gallaza.gallazaSdk.liveness.idcheck.presentation.models.ZoomIdCheckInitializationParentVC;

/**
 * Base type for liveness use cases: whether a scan is being uploaded, and the screen the check
 * was opened from.
 */
public abstract class LivenessUseCase {
    public abstract boolean getZoomInProgress();

    public abstract void setZoomInProgress(boolean value);

    public abstract ZoomIdCheckInitializationParentVC getZoomIdCheckInitializationParentVC();
}

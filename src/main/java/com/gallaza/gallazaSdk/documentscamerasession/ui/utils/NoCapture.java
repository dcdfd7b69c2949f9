package com.gallaza.gallazaSdk.documentscamerasession.ui.utils;

/**
 * Singleton state that carries no capture data, hence the null passed to the parent.
 */
public final class NoCapture extends CaptureState {
    public static final NoCapture INSTANCE = new NoCapture();

    private NoCapture() {
        super(null);
    }
}

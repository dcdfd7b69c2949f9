package app.identification.state;

import org.jetbrains.annotations.NotNull;

/**
 * Shared processing state: active and capturing flags, status text and error display.
 */
public interface ProcessingStateStore {

    boolean isActive();

    void start();

    void stop();

    boolean isCapturing();

    void setCapturing(boolean value);

    boolean showError(@NotNull String message);

    void setStatus(@NotNull String status);
}

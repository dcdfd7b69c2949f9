/*
 * A single-method callback: implementers supply only onResult, and each default method forwards
 * its three arguments to it unchanged.
 */
package app.callback;

import org.jetbrains.annotations.NotNull;

public interface ResultCallback {

    /**
     * The only abstract method, so a lambda can implement this interface.
     */
    void onResult(@NotNull String type, @NotNull String key, @NotNull String data);

    // The camera screens log under these names
    default void log(@NotNull String type, @NotNull String key, @NotNull String data) { onResult(type, key, data); }

    default void postStringCameraSession(@NotNull String type, @NotNull String key, @NotNull String data) { onResult(type, key, data); }

}

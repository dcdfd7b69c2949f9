package app.identification.callbacks.delivery;

import org.jetbrains.annotations.NotNull;

/**
 * Registers result listeners; clearListeners removes every registered one.
 */
public interface ResultsUploadListener {
    void addListener(@NotNull ResultsDataListener listener);
    void clearListeners();
}

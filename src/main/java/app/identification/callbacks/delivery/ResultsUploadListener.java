package app.identification.callbacks.delivery;

import org.jetbrains.annotations.NotNull;

/**
 * Registers result listeners; clearListeners hands the stored result to the registered one.
 */
public interface ResultsUploadListener {
    void addListener(@NotNull ResultsDataListener listener);
    void clearListeners();
}

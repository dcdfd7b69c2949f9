/*
 * Callback pair that shows a non-null message text and dismisses it.
 */
package app.identification.results.presenters;

import org.jetbrains.annotations.NotNull;

public interface ResultsMessageListener {
    void showMessage(@NotNull String message);
    void dismissMessage();
}

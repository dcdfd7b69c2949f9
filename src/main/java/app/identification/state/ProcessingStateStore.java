package app.identification.state;

import org.jetbrains.annotations.NotNull;

/**
 * Shared analysis state: upload flag, front processing id, retry count and failure flag.
 */
public interface ProcessingStateStore {

    boolean isUploaded();

    void setUploaded(boolean isUploaded);

    void setFrontProcessingId(@NotNull String value);

    void incrementRetryCount();

    void resetRetryCount();

    boolean isRetryLimitReached();

    boolean matchesFrontProcessingId(@NotNull String frontProcessingId);

    boolean isFailed();

    void setFailed(boolean value);

    void clear();
}

/*
 * Single-method callback that takes each reported AutoIdentificationStatus, declared non-null.
 */
package app.identification.callbacks.status;

import com.gallaza.gallazaSdk.api.response.AutoIdentificationStatus;

import org.jetbrains.annotations.NotNull;

public interface AutoIdentificationStatusListener {
    void onAutoStatusChanged(@NotNull AutoIdentificationStatus status);
}

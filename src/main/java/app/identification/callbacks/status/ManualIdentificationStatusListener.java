/*
 * Single-method callback that takes an InternalManualIdentificationStatus, declared non-null, when
 * the manual identification status changes.
 */
package app.identification.callbacks.status;

import com.gallaza.gallazaSdk.identificationresults.data.models.InternalManualIdentificationStatus;

import org.jetbrains.annotations.NotNull;

public interface ManualIdentificationStatusListener {
    void onManualStatusChanged(@NotNull InternalManualIdentificationStatus status);
}

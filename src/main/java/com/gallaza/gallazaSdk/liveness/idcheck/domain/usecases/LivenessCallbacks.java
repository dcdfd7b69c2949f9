/*
 * Callbacks a liveness check reports through: start, finish, success, cancellation, or an error
 * with its cause.
 */
package com.gallaza.gallazaSdk.liveness.idcheck.domain.usecases;

import org.jetbrains.annotations.NotNull;

public interface LivenessCallbacks {
    void onError(@NotNull Throwable t);
    void onSuccess();
    void onCancel();
    void onStart();
    void onFinish();
}

/*
 * Declares bitmap operations, two of which are Kotlin suspend functions seen from Java through a
 * trailing Continuation parameter.
 */
package app.data.onboarding;

import android.graphics.Bitmap;

import androidx.annotation.WorkerThread;

import java.io.File;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Interface for processing Bitmaps.
 */
public interface BitmapProcessor {
    /**
     * Returns either the scaled Bitmap or the coroutine suspension marker, and the annotation
     * requires a background thread.
     */
    @WorkerThread
    @Nullable
    Object scaleBitmap(@NotNull Bitmap bitmap, int maxWidth, @NotNull Continuation<? super Bitmap> continuation);

    @Nullable
    Object encodeBitmapToString(@NotNull Bitmap bitmap, @NotNull Continuation<? super String> continuation);

    @Nullable
    File saveBitmapToFile(@NotNull Bitmap bitmap);
}

/*
 * Turns CameraX analysis frames into one-shot answers: a caller arms a request with requestBitmap
 * or requestBytes, and a later frame with an image backing is converted to a Bitmap, or to
 * compressed bytes, and handed to the listener with its rotation in degrees. The request flags are
 * atomic and are cleared as a frame takes them, so a request is answered once. Frames that arrive
 * while nothing is requested are closed at once.
 */
package com.gallaza.gallazaSdk.documentscamerasession.ui.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.Image;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;

import app.camera.mapping.BitmapUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class CameraImageAnalyzer implements ImageAnalysis.Analyzer {

    private ImageBitmapConverter imageConverter;

    private BitmapListener bitmapCallback = null;
    private ByteArrayListener bytesCallback = null;
    private AtomicBoolean bitmapRequested = new AtomicBoolean(false);
    private AtomicBoolean bytesRequested = new AtomicBoolean(false);


    public interface BitmapListener {
        void onBitmap(Bitmap bitmap, int rotation);
    }

    public interface ByteArrayListener {
        void onBytes(byte[] bytes, int rotation);
    }

    public CameraImageAnalyzer(Context context) {
        imageConverter = new ImageBitmapConverter(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @SuppressLint("UnsafeExperimentalUsageError")
    @Override
    public void analyze(@NonNull ImageProxy image) {
        // Closing the proxy is what lets CameraX deliver the next frame, so a frame nobody asked
        // for is released right away.
        if (!bytesRequested.get() && !bitmapRequested.get()) {
            image.close();
            return;
        }
        // When both flags are set, the same frame serves the bitmap listener first and then the
        // byte listener.
        if (bitmapRequested.get()) {
            if (bitmapCallback == null) {
                return;
            }
            bitmapRequested.set(false);
            int rotation = image.getImageInfo().getRotationDegrees();

            Image mediaImage = image.getImage();
            if (mediaImage == null) {
                // Re-arms the request so a later frame with an image backing can answer it; this
                // frame is closed so that the next one is delivered.
                bitmapRequested.set(true);
                image.close();
                return;
            }

            Bitmap bm = imageConverter.toBitmap(mediaImage);
            // The listener is cleared before it is called, so a new request made from onBitmap stays.
            BitmapListener listener = bitmapCallback;
            bitmapCallback = null;
            listener.onBitmap(bm, rotation);
        }

        if (bytesRequested.get()) {
            bytesRequested.set(false);
            Image mediaImage = image.getImage();
            if (mediaImage == null) {
                bytesRequested.set(true);
                image.close();
                return;
            }
            Bitmap bitmap = imageConverter.toBitmap(mediaImage);
            byte[] bitmapBytes = BitmapUtils.compressRotatedBitmap(bitmap, 10, 480f, 640f, 90f, BackgroundCameraLibraryEnum.CAMERAX);
            bytesCallback.onBytes(bitmapBytes, image.getImageInfo().getRotationDegrees());
        }

        image.close();
    }

    /**
     * Arming a bitmap request drops any pending byte request, so the next frame answers only the
     * bitmap listener; the byte listener field is left as it is.
     */
    public void requestBitmap(BitmapListener callback) {
        this.bitmapCallback = callback;
        bytesRequested.set(false);
        bitmapRequested.set(true);
    }

    /**
     * Unlike requestBitmap, this leaves a pending bitmap request in place, so one frame may answer
     * both.
     */
    public void requestBytes(ByteArrayListener callback) {
        this.bytesCallback = callback;
        bytesRequested.set(true);
    }
}

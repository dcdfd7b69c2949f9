/*
 * Serves one-shot photo requests from Fotoapparat preview frames: requestBitmap or requestBytes
 * stores a listener and raises a flag, and process converts the current YUV frame through
 * BitmapUtils. It then hands the result, the frame rotation and an empty side string to the
 * listener and drops the listener. Frames are handled only while the activity held by the weak
 * reference is still alive. The reference is static, so the activity of the newest instance
 * governs every instance.
 */
package com.gallaza.gallazaSdk.documentscamerasession.ui.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import app.camera.mapping.BitmapUtils;

import com.gallaza.idenfysdk.core.logging.LoggingHelper;

import io.fotoapparat.preview.Frame;
import io.fotoapparat.preview.FrameProcessor;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

public class PhotoFrameProcessor implements FrameProcessor {

    private static WeakReference<FragmentActivity> activityRef;

    public interface PhotoBitmapListener {
        void onBitmap(Bitmap bitmap, int rotation, String side);
    }

    public interface PhotoBytesListener {
        void onBytes(byte[] bytes, int rotation, String side);
    }

    private PhotoBitmapListener bitmapCallback = null;
    private PhotoBytesListener bytesCallback = null;
    private AtomicBoolean bitmapRequested = new AtomicBoolean(false);
    private AtomicBoolean bytesRequested = new AtomicBoolean(false);
    private AtomicBoolean processing = new AtomicBoolean(false);

    public PhotoFrameProcessor(FragmentActivity activity) {
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public void process(@NonNull Frame frame) {
        if (activityRef.get() != null) {
            // Bytes are checked before the bitmap, so a frame with both requests sends the bytes
            // first. This flag stays set after delivery, and later frames still convert but find
            // no listener.
            if (bytesRequested.get()) {
                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;


                Bitmap bitmap = BitmapUtils.yuvToJpegBitmap(frame.getImage(), frame.getSize().width, frame.getSize().height, 10);
                byte[] bitmapBytes = BitmapUtils.compressRotatedBitmap(bitmap, 10, 480f, 640f, 90f, BackgroundCameraLibraryEnum.FOTOAPPARAT);

                if (bytesCallback != null) {
                    bytesCallback.onBytes(bitmapBytes, frame.getRotation(), "");
                    bytesCallback = null;
                }
            }
            if (bitmapRequested.get()) {
                LoggingHelper.INSTANCE.logCameraSessionEvents("takePhoto event received");
                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;

                final Bitmap bitmap = BitmapUtils.yuvToJpegBitmap(frame.getImage(), frame.getSize().width, frame.getSize().height, 90);

                if (bitmapCallback != null) {
                    LoggingHelper.INSTANCE.logCameraSessionEvents("takePhoto listener passed");
                    // A bitmap delivery also clears the byte request, which the byte branch above
                    // never clears itself.
                    bytesRequested.set(false);
                    bitmapCallback.onBitmap(bitmap, frame.getRotation(), "");
                    bitmapCallback = null;
                }
            }
        }
        // This is reset after every frame, even when the activity is gone or no listener was set,
        // so a bitmap request only covers the next processed frame.
        bitmapRequested.set(false);
        processing.set(false);
    }

    public void requestBitmap(PhotoBitmapListener callback) {
        this.bitmapCallback = callback;
        bitmapRequested.set(true);

    }

    public void requestBytes(PhotoBytesListener callback) {
        this.bytesCallback = callback;
        bytesRequested.set(true);
    }
}

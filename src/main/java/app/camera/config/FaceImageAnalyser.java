/*
 * A CameraX image analyser that, on request, turns the current image into a scaled Bitmap or a
 * small JPEG byte array and passes it to a listener. Callers arm a request with setBitmapListener
 * or setByteListener. analyze serves the bitmap request before the byte request on the same frame,
 * and each return path closes the ImageProxy so CameraX can deliver further images. A bitmap
 * request cancels a pending byte request, and a request whose Image is unavailable stays armed for
 * a later frame.
 */
package app.camera.config;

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

import com.gallaza.gallazaSdk.documentscamerasession.ui.utils.ImageBitmapConverter;

import java.util.concurrent.atomic.AtomicBoolean;

public class FaceImageAnalyser implements ImageAnalysis.Analyzer {
    private ImageBitmapConverter helper;
    private BitmapListener bitmapCallback = null;
    private FrameListener byteCallback = null;
    private AtomicBoolean bitmapRequested = new AtomicBoolean(false);
    private AtomicBoolean byteRequested = new AtomicBoolean(false);

    public interface BitmapListener {
        void onBitmap(Bitmap bitmap, int orientation);
    }

    public interface FrameListener {
        void onFrame(byte[] bitmap, int orientation);
    }

    public FaceImageAnalyser(Context context){
        this.helper = new ImageBitmapConverter(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @SuppressLint("UnsafeExperimentalUsageError")
    public void analyze(@NonNull ImageProxy image) {
        // With nothing requested, the frame is closed at once and no conversion work is done.
        if(!byteRequested.get() && !bitmapRequested.get()){
            image.close();
            return;
        }

        if(bitmapRequested.get()){
            if(this.bitmapCallback != null){
                // The flag is cleared before conversion and set back below when the proxy carries
                // no Image.
                bitmapRequested.set(false);
                int rotation = image.getImageInfo().getRotationDegrees();
                Image frame = image.getImage();
                if(frame == null){
                    bitmapRequested.set(true);
                    image.close();
                    return;
                }
                Bitmap bitmap = helper.toBitmap(frame);
                // Fits within 640 wide by 960 high; smaller images pass through unchanged.
                bitmap = BitmapScaler.scaleBitmap(bitmap, 960, 640);
                BitmapListener callback;
                // The listener set last takes this frame, and its request is served with it
                synchronized (this) {
                    callback = this.bitmapCallback;
                    this.bitmapCallback = null;
                    bitmapRequested.set(false);
                }
                // The callback runs outside the lock, so a listener can call setBitmapListener
                // again without blocking.
                callback.onBitmap(bitmap, rotation);
            }else{
                image.close();
                return;
            }
        }

        // Also reached after a bitmap delivery on the same frame, so one image can serve both
        // requests.
        if(byteRequested.get()){
            byteRequested.set(false);
            Image frame = image.getImage();
            if(frame == null){
                byteRequested.set(true);
                image.close();
                return;
            }
            Bitmap bitmap = helper.toBitmap(frame);
            byte[] data = BitmapUtils.rotateMirrorToJpeg(
                    image.getImageInfo().getRotationDegrees(),
                    bitmap,
                    15,
                    480f,
                    640f
            );
            // The byte listener is kept, but the request flag was cleared above, so each further
            // frame needs another setByteListener call.
            this.byteCallback.onFrame(data, image.getImageInfo().getRotationDegrees());
        }
        image.close();
    }

    /**
     * Shares the lock with the hand-off in analyze, and also cancels any pending byte request.
     */
    public synchronized void setBitmapListener(BitmapListener listener){
        this.bitmapCallback = listener;
        byteRequested.set(false);
        bitmapRequested.set(true);
    }

    /**
     * Leaves the bitmap request untouched.
     */
    public void setByteListener(FrameListener listener){
        this.byteCallback = listener;
        byteRequested.set(true);
    }
}

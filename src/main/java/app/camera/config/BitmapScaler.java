/*
 * Turns Fotoapparat preview frames into a JPEG byte array or a scaled Bitmap, on request. A caller
 * arms a request with setByteListener or setBitmapListener. The next process call whose activity
 * reference is still live then converts the frame, hands the result to the stored listener and
 * drops that listener. The activity reference is a static field, so each new instance replaces it
 * for every instance. Every process call ends by clearing the bitmap request flag.
 */
package app.camera.config;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import app.camera.mapping.BitmapUtils;

import io.fotoapparat.preview.Frame;
import io.fotoapparat.preview.FrameProcessor;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

public class BitmapScaler implements FrameProcessor {
    private static WeakReference<FragmentActivity> activityRef;
    private BitmapScaler.FotoBitmapListener bitmapCallback = null;
    private BitmapScaler.ProcessedFrameListener byteCallback = null;
    private AtomicBoolean bitmapRequested = new AtomicBoolean(false);
    private AtomicBoolean byteRequested = new AtomicBoolean(false);
    private AtomicBoolean closed = new AtomicBoolean(false);

    public BitmapScaler(FragmentActivity activity) {
        activityRef = new WeakReference<>(activity);
    }

    /**
     * Returns the input unchanged when either side is already at or below its target, so only
     * bitmaps larger on both sides are scaled. Height comes before width here, so callers passing
     * (960, 640) fit into 640 wide by 960 high. CENTER keeps the aspect ratio with one uniform
     * factor: 1920x1080 into 640x960 uses min(640/1920, 960/1080) = 1/3 and gives 640x360.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int toHeight, int toWidth) {
        if (bitmap.getWidth() <= toWidth || bitmap.getHeight() <= toHeight)
            return bitmap;
        Matrix matrix = new Matrix();
        matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), new RectF(0, 0, toWidth, toHeight), Matrix.ScaleToFit.CENTER);

        // filter true smooths the downscale, and the output size comes from the source bounds
        // after the matrix maps them.
        Bitmap scaled = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return scaled;
    }

    /**
     * When the activity has been garbage-collected, no frame is converted and only the flags at
     * the end are reset.
     */
    public void process(@NonNull Frame frame) {
        FragmentActivity activity = activityRef.get();
        if(activity != null){
            if(byteRequested.get()){
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                // The byte path encodes at quality 10 here and passes quality 15 with 480 and 640
                // to the second encode, so the array it delivers stays small.
                Bitmap bitmap = BitmapUtils.yuvToJpegBitmap(frame.getImage(), frame.getSize().width, frame.getSize().height, 10);

                byte[] data = BitmapUtils.rotateInverseMirrorToJpeg(
                        frame.getRotation(),
                        bitmap,
                        15,
                        480f,
                        640f);
                // The listener is dropped after one delivery, so each further array needs another
                // setByteListener call.
                if(byteCallback != null){
                    this.byteCallback.onProcessedFrame(data, frame.getRotation(), "");
                    this.byteCallback = null;
                }
            }

            if(bitmapRequested.get()){
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                // The bitmap path encodes at quality 90 and then fits the result within 640 wide
                // by 960 high.
                Bitmap bitmap = BitmapUtils.yuvToJpegBitmap(frame.getImage(), frame.getSize().width, frame.getSize().height, 90);

                bitmap = BitmapScaler.scaleBitmap(bitmap, 960, 640);

                if(bitmapCallback != null){
                    // A bitmap delivery also clears any pending byte request.
                    byteRequested.set(false);
                    this.bitmapCallback.onBitmap(bitmap, frame.getRotation(), "");
                    this.bitmapCallback = null;
                }
            }
        }

        bitmapRequested.set(false);
        closed.set(false);
    }

    /**
     * Stores the listener and raises the request flag only while closed is false.
     */
    public void setBitmapListener(BitmapScaler.FotoBitmapListener listener){
        if(!closed.get()) {
            this.bitmapCallback = listener;
            bitmapRequested.set(true);
        }
    }

    /**
     * The byte request flag is raised even when closed is true, but in that case the listener is
     * not stored.
     */
    public void setByteListener(BitmapScaler.ProcessedFrameListener listener){
        byteRequested.set(true);
        if(!closed.get()) {
            this.byteCallback = listener;
        }
    }

    /**
     * process passes an empty string as documentType.
     */
    public interface FotoBitmapListener {
        void onBitmap(Bitmap bitmap, int rotation, String documentType);
    }

    public interface ProcessedFrameListener {
        void onProcessedFrame(byte[] array, int rotation, String documentType);
    }
}

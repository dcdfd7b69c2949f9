package app.document.camera

import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.util.Size
import android.view.MotionEvent
import android.view.View
import androidx.camera.core.CameraInfoUnavailableException
import androidx.camera.core.CameraSelector
import androidx.camera.core.FocusMeteringAction
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.SurfaceOrientedMeteringPointFactory
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.exifinterface.media.ExifInterface
import app.camera.mapping.ExifOrientation
import com.google.common.util.concurrent.ListenableFuture
import com.gallaza.gallazaSdk.documentscamerasession.ui.utils.CameraImageAnalyzer
import com.gallaza.gallazaSdk.documentscamerasession.ui.utils.CameraUseCaseFactory
import com.gallaza.gallazaSdk.documentscamerasession.ui.utils.NoCapture
import com.gallaza.gallazaSdk.documentscamerasession.ui.utils.PhotoFrameProcessor
import com.gallaza.gallazaSdk.documentscamerasession.ui.utils.PhotoTakingOption
import com.gallaza.gallazaSdk.logging.utils.GallazaLoggingTypeEnum
import com.gallaza.gallazaSdk.sharedcamerasession.ui.model.CameraXPhotoTakingType
import com.gallaza.idenfysdk.core.ui.uihelpers.CameraViewSize
import io.fotoapparat.configuration.UpdateConfiguration
import io.fotoapparat.parameter.FocusMode
import io.fotoapparat.parameter.camera.CameraParameters
import io.fotoapparat.result.BitmapPhoto
import io.fotoapparat.result.WhenDoneListener
import io.fotoapparat.selector.autoFocus
import io.fotoapparat.selector.continuousFocusPicture
import io.fotoapparat.selector.continuousFocusVideo
import io.fotoapparat.selector.firstAvailable
import java.io.File

/**
 * Builds the CameraX use cases once the camera provider is available and binds them to the fragment.
 * Falls back to [DocumentCameraFragment.onCameraProviderReady] when no analyzer executor exists or binding fails.
 */
internal class CameraProviderListener(
        private val fragment: DocumentCameraFragment,
        private val cameraProviderFuture: ListenableFuture<ProcessCameraProvider>,
        private val resolution: Size,
        private val screenAspectRatio: Int,
        private val rotation: Int,
        private val cameraSelector: CameraSelector
) : Runnable {

    override fun run() {
        // get() sits outside the try, so a failed provider future throws from run() and never
        // reaches the onCameraProviderReady fallback.
        val cameraProvider = cameraProviderFuture.get()
        try {
            fragment.preview = CameraUseCaseFactory.buildPreview(resolution, screenAspectRatio, rotation)
            fragment.preview!!.setSurfaceProvider(fragment.viewFinder?.surfaceProvider)
            if (fragment.viewModel.cameraExecutor != null) {
                val imageAnalysis = CameraUseCaseFactory.buildImageAnalysis(resolution, screenAspectRatio, rotation)
                imageAnalysis.setAnalyzer(fragment.viewModel.cameraExecutor!!, fragment.customDocumentImageAnalyser)
                fragment.imageAnalysis = imageAnalysis
                fragment.imageCapture = CameraUseCaseFactory.buildImageCapture(screenAspectRatio, rotation)
                // All earlier use cases are unbound first, so a repeated start binds this preview,
                // analysis and capture set in their place.
                cameraProvider.unbindAll()
                fragment.camera = cameraProvider.bindToLifecycle(fragment, cameraSelector,
                        fragment.preview, fragment.imageAnalysis, fragment.imageCapture)
                fragment.cameraControl = fragment.camera?.cameraControl
            } else {
                fragment.onCameraProviderReady(cameraProvider)
            }
        } catch (e: Throwable) {
            // Any Throwable from building or binding the use cases hands the provider to
            // onCameraProviderReady, as the missing-executor branch does.
            fragment.onCameraProviderReady(cameraProvider)
        }
    }
}

/**
 * Switches Fotoapparat to continuous focus and allows capturing again.
 */
internal class ContinuousFocusRunnable(private val fragment: DocumentCameraFragment) : Runnable {

    override fun run() {
        fragment.fotoapparat?.currentParameters?.whenAvailable { parameters: CameraParameters? ->
            if (parameters != null
                    && (parameters.focusMode != FocusMode.ContinuousFocusPicture || parameters.focusMode != FocusMode.ContinuousFocusVideo)
                    && fragment.fotoapparat != null) {
                fragment.fotoapparat!!.updateConfiguration(UpdateConfiguration.builder()
                        .focusMode(firstAvailable(
                                continuousFocusPicture(),
                                continuousFocusVideo()
                        ))
                        .build())
                // Capture is allowed again only after continuous focus has been requested, which
                // ends the lock set by FocusResetClickListener.
                fragment.captureAllowed.set(true)
            }
        }
    }
}

/**
 * Focuses the CameraX camera on the touched point of the view finder.
 */
internal class TouchFocusListener(private val fragment: DocumentCameraFragment) : View.OnTouchListener {

    override fun onTouch(view: View, event: MotionEvent): Boolean {
        when (event.action) {
            // Returning true on ACTION_DOWN keeps this listener receiving the rest of the gesture;
            // returning false would mean ACTION_UP never arrives.
            MotionEvent.ACTION_DOWN -> return true
            MotionEvent.ACTION_UP -> {
                // The factory is sized to the view finder, so touch coordinates in view pixels map
                // onto the preview surface.
                val factory = SurfaceOrientedMeteringPointFactory(
                        fragment.viewFinder!!.width.toFloat(),
                        fragment.viewFinder!!.height.toFloat())
                val point = factory.createPoint(event.x, event.y)
                try {
                    fragment.camera?.cameraControl?.let { cameraControl ->
                        val builder = FocusMeteringAction.Builder(point, FocusMeteringAction.FLAG_AF)
                        // Without this, CameraX cancels the focus lock after its default duration
                        // and the camera refocuses by itself.
                        builder.disableAutoCancel()
                        cameraControl.startFocusAndMetering(builder.build())
                    }
                } catch (e: CameraInfoUnavailableException) {
                }
                return true
            }
            else -> return false
        }
    }
}

/**
 * Starts the camera only when the view finder is attached to a display.
 */
internal class PreviewDisplayCheck(private val fragment: DocumentCameraFragment) : Runnable {

    override fun run() {
        // Below Lollipop, neither startCamera nor the fallback runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // A null display means the view finder is not attached yet, so the fallback gets a
            // null provider instead.
            if (fragment.viewFinder == null || fragment.viewFinder?.display == null) {
                fragment.logger?.log(GallazaLoggingTypeEnum.CAMERALOG.tag, "camerax_document_error_view_finder_display_null", fragment.mainViewModel.gallazaSettings.token)
                fragment.onCameraProviderReady(null)
                return
            }
            fragment.startCamera()
        }
    }
}

/**
 * Switches Fotoapparat to auto focus on a click and blocks capture until retryRunnable is posted.
 */
internal class FocusResetClickListener(private val fragment: DocumentCameraFragment) : View.OnClickListener {

    override fun onClick(view: View) {
        if (!fragment.captureAllowed.get()) {
            return
        }
        if (fragment.fotoapparat == null) {
            return
        }
        // The flag is cleared before the asynchronous parameter read, so further taps return early
        // instead of queuing more auto-focus switches.
        fragment.captureAllowed.set(false)
        fragment.fotoapparat!!.currentParameters.whenDone(object : WhenDoneListener<CameraParameters> {
            override fun whenDone(parameters: CameraParameters?) {
                if (parameters == null) {
                    return
                }
                if (parameters.focusMode != FocusMode.Auto && fragment.fotoapparat != null) {
                    fragment.fotoapparat!!.updateConfiguration(UpdateConfiguration.builder()
                            .focusMode(firstAvailable(
                                    autoFocus()
                            ))
                            .build())
                    // The delay gives auto focus 3 s to settle before retryRunnable runs.
                    fragment.retryRunnable?.let {
                        fragment.mainHandler.postDelayed(it, 3000L)
                    }
                }
            }
        })
    }
}

/**
 * Requests the current frame bytes every 250 ms and stores them as the recorded identification.
 */
internal class PhotoPollRunnable(private val fragment: DocumentCameraFragment) : Runnable {

    override fun run() {
        if (fragment.viewModel.isCameraXEnabled) {
            fragment.customDocumentImageAnalyser.requestBytes { bytes, _ ->
                fragment.mainViewModel.storeRecordedIdentification(bytes)
            }
        } else {
            fragment.frameProcessor.requestBytes { bytes, _, _ ->
                fragment.mainViewModel.storeRecordedIdentification(bytes)
            }
        }
        // The runnable reposts itself every 250 ms, so polling continues until it is removed from
        // pollHandler.
        fragment.pollHandler.postDelayed(this, 250L)
    }
}

/**
 * Passes analysed CameraX frames on as WITH_FRAMES photos.
 */
internal class BitmapFrameCallback(private val fragment: DocumentCameraFragment) : CameraImageAnalyzer.BitmapListener {

    override fun onBitmap(bitmap: Bitmap, rotationDegrees: Int) {
        fragment.logger?.log(GallazaLoggingTypeEnum.CAMERALOG.tag, "framex_doc_taken", fragment.mainViewModel.gallazaSettings.token)
        val photo = BitmapPhoto(bitmap, rotationDegrees)
        fragment.onPhotoTaken(photo, PhotoTakingOption(CameraXPhotoTakingType.WITH_FRAMES))
    }
}

/**
 * Decodes a saved CameraX capture, applies its EXIF rotation and passes it on as a WITH_PICTURE
 * photo.
 */
internal class FileSaveCallback(
        private val fragment: DocumentCameraFragment,
        private val file: File
) : ImageCapture.OnImageSavedCallback {

    override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
        fragment.logger?.log(GallazaLoggingTypeEnum.CAMERALOG.tag, "capturex_doc_taken", fragment.mainViewModel.gallazaSettings.token)
        // savedUri may be null when the output is a plain File, so the file's own Uri is used.
        val savedUri = outputFileResults.savedUri ?: Uri.fromFile(file)
        val bitmap = MediaStore.Images.Media.getBitmap(fragment.requireContext().contentResolver, savedUri)
        val exifInterface = ExifInterface(savedUri.path!!)
        // A missing orientation tag counts as ORIENTATION_NORMAL.
        val orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
        val rotationDegrees = ExifOrientation.toRotationDegrees(orientation)
        fragment.onPhotoTaken(BitmapPhoto(bitmap, rotationDegrees), PhotoTakingOption(CameraXPhotoTakingType.WITH_PICTURE))
        // The file is deleted only after the bitmap is decoded and handed to onPhotoTaken.
        if (file.exists()) {
            file.delete()
        }
    }

    override fun onError(exception: ImageCaptureException) {
        // The exception text is part of the logged tag string.
        fragment.logger?.log(GallazaLoggingTypeEnum.CAMERALOG.tag, "capturex_doc_error_$exception", fragment.mainViewModel.gallazaSettings.token)
        fragment.mainViewModel.onCaptureError()
    }
}

/**
 * Passes Fotoapparat frames on as NoCapture photos.
 */
internal class FotoapparatCallback(private val fragment: DocumentCameraFragment) : PhotoFrameProcessor.PhotoBitmapListener {

    override fun onBitmap(bitmap: Bitmap, rotationDegrees: Int, name: String) {
        fragment.logger?.log(GallazaLoggingTypeEnum.CAMERALOG.tag, "fotoapprat_doc_taken", fragment.mainViewModel.gallazaSettings.token)
        val photo = BitmapPhoto(bitmap, rotationDegrees)
        // Without a cameraView the decoded photo is dropped and onPhotoTaken is not called.
        if (fragment.cameraView == null) {
            return
        }
        // The view size is stored before onPhotoTaken, so it matches the view at the moment of
        // capture.
        fragment.cameraViewSize = CameraViewSize(fragment.cameraView!!.width, fragment.cameraView!!.height)
        fragment.onPhotoTaken(photo, NoCapture)
    }
}

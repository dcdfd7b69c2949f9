/*
 * Reads the frames the uploader holds for a step and writes them into a zip in the app's cache
 * directory. It then registers that file back with the uploader under the same name, which
 * uploadPhoto passes on with the token.
 */
package app.session.background

import android.content.Context
import app.session.upload.BackgroundUploader
import io.reactivex.disposables.CompositeDisposable
import java.io.File

typealias BackgroundCameraPhotosHolderUseCase = BackgroundZipPreparer

/**
 * Packs the frames recorded for a step into <cacheDir>/<step>.zip, which the uploader sends and
 * then deletes.
 */
class BackgroundZipPreparer(
    private val zipArchiveWriter: ZipArchiveWriter,
    private val backgroundUploader: BackgroundUploader,
    private val context: Context
) {
    fun handleBackgroundPhoto(fileName: String) {
        // The same step name always gives the same file, so preparing a step again overwrites its
        // earlier zip.
        val zip = File(context.cacheDir, "$fileName.zip")
        zipArchiveWriter.write(backgroundUploader.getPhotoBytes(fileName), zip)
        backgroundUploader.savePhotos(fileName, zip)
    }

    fun uploadPhoto(disposable: CompositeDisposable, token: String, fileName: String) {
        backgroundUploader.uploadPhoto(disposable, token, fileName, context)
    }
}

/*
 * Declares an uploader that keeps recorded frames and a zip file for each step name, and uploads
 * by that name with a token.
 */
package app.session.upload

import android.content.Context
import io.reactivex.disposables.CompositeDisposable
import java.io.File

interface BackgroundUploader {
    fun uploadPhoto(disposable: CompositeDisposable, token: String, key: String, context: Context)

    fun getPhotoBytes(key: String): MutableList<ByteArray>

    fun savePhotos(key: String, photos: File)

    fun savePhoto(photo: ByteArray, step: String)
}

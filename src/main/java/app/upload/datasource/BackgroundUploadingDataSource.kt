/*
 * Declares a per-step store of recorded frames and of the zip file made from them.
 */
package app.upload.datasource

import java.io.File

interface BackgroundUploadingDataSource {
    fun getPhotoFile(key: String): File?

    fun getPhotoBytes(key: String): MutableList<ByteArray>

    fun savePhotos(key: String, photos: File)

    fun savePhoto(photo: ByteArray, step: String)
}

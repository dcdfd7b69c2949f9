package app.cache

import app.upload.datasource.BackgroundUploadingDataSource
import java.io.File

/**
 * The frames recorded for each step, and the zip made of them, in memory.
 */
class CacheStore(private val photos: HashMap<String, MutableList<ByteArray>>) : BackgroundUploadingDataSource {
    private val files = HashMap<String, File>()

    override fun getPhotoFile(key: String): File? = files[key]

    override fun getPhotoBytes(key: String): MutableList<ByteArray> = photos.getOrPut(key) { mutableListOf() }

    override fun savePhotos(key: String, photos: File) {
        files[key] = photos
    }

    override fun savePhoto(photo: ByteArray, step: String) {
        getPhotoBytes(step).add(photo)
    }
}

package app.cache

import app.upload.datasource.BackgroundUploadingDataSource
import java.io.File

/**
 * The frames recorded for each step, and the zip made of them, in memory. Frames come in on the
 * camera's threads while a zip is written on another, so each read is a copy of the step's frames.
 */
class CacheStore(private val photos: HashMap<String, MutableList<ByteArray>>) : BackgroundUploadingDataSource {
    private val files = HashMap<String, File>()

    override fun getPhotoFile(key: String): File? = files[key]

    @Synchronized
    override fun getPhotoBytes(key: String): MutableList<ByteArray> = photos[key].orEmpty().toMutableList()

    override fun savePhotos(key: String, photos: File) {
        // A second zip saved under the same key replaces the first.
        files[key] = photos
    }

    @Synchronized
    override fun savePhoto(photo: ByteArray, step: String) {
        // A step's first frame creates its list; later frames are appended in arrival order.
        photos.getOrPut(step) { mutableListOf() }.add(photo)
    }
}

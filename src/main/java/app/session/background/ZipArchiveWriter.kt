package app.session.background

import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

class ZipArchiveWriter {
    // One entry a frame, in the order they were recorded: 0.jpg, 1.jpg, ...
    fun write(photos: List<ByteArray>, file: File) {
        // use closes the zip stream, and with it the file, even when a write throws partway.
        ZipOutputStream(file.outputStream()).use { zip ->
            photos.forEachIndexed { index, photo ->
                zip.putNextEntry(ZipEntry("$index.jpg"))
                zip.write(photo)
                zip.closeEntry()
            }
        }
    }
}

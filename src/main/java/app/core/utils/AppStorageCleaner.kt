package app.core.utils

import android.content.Context
import com.gallaza.idenfysdk.core.models.documentTypeData.Step
import java.io.File
import java.io.IOException

class AppStorageCleaner
constructor(private val applicationContext: Context) {

    /** delete root gallaza directory. all stored files also gets deleted */
    fun deleteGallazaDir() {
        // getDir creates the directory if absent, so the exists check below mostly guards external
        // removal.
        val gallazaDir = applicationContext.getDir("gallaza", Context.MODE_PRIVATE)
        val PATH = gallazaDir.absolutePath
        val file = File(PATH)
        if (file.exists()) {
            val deleteCmd = "rm -r $PATH"
            val runtime = Runtime.getRuntime()
            try {
                // exec returns without waiting for the process, so deletion may still be running
                // when this method returns.
                runtime.exec(deleteCmd)
            } catch (e: IOException) {
                // a failed deletion is ignored
            }
        }
    }

    /** delete cached step zips */
    fun deleteStepZips() {
        // Each Step value maps to a cache file named after it, for example "<step>.zip".
        for (step in Step.values()) {
            val zip =
                File(applicationContext.cacheDir, "$step.zip")
            if (zip.exists()) zip.delete()
        }
    }

}

/*
 * Produces a new UploadTask on every invoke through the shared companion provider.
 */
package app.di

import app.identification.results.callbacks.UploadTask

internal class UploadTaskProvider : () -> UploadTask {
    override fun invoke(): UploadTask {
        return UploadTask()
    }

    companion object {
        val instance = UploadTaskProvider()
    }
}

/*
 * Reads the logging handler from the controller's getInstance() on every invoke, so callers get
 * its current value, which may be null.
 */
package app.di

import app.callback.ResultCallback
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaController

internal class LoggingHandlerProvider : () -> ResultCallback? {
    override fun invoke(): ResultCallback? {
        return GallazaController.getInstance().gallazaLoggingHandler
    }

    companion object {
        val instance = LoggingHandlerProvider()
    }
}

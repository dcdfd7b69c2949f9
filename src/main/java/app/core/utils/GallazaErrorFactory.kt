package app.core.utils

import android.content.Context
import com.gallaza.gallazaSdk.SdkResponseModels.GallazaError
import com.gallaza.gallazaSdk.SdkResponseModels.GallazaErrorResponse
import com.gallaza.idenfysdk.core.domain.networkrepo.ErrorsHelper

/**
 * Builds an GallazaError whose message is looked up from the identifier, always passing true and
 * 1000 with it.
 */
object GallazaErrorFactory {

    fun createError(identifier: String, applicationContext: Context): GallazaError {
        return GallazaError(
            GallazaErrorResponse(
                identifier, ErrorsHelper.getErrorMessageFromIdentifier(
                    applicationContext, identifier
                )
            ), true, 1000
        )
    }
}

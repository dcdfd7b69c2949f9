/*
 * Resolves a status string to the GallazaProcessingStatus whose status matches it exactly, and
 * returns NOT_STARTED for null or unknown values.
 */
package app.identification.mapping

import com.gallaza.gallazaSdk.core.domain.models.GallazaProcessingStatus

internal object ProcessingStatusResolver {

    fun findByStatus(status: String?): GallazaProcessingStatus {
        for (it in GallazaProcessingStatus.values()) {
            if (it.status == status) return it
        }
        return GallazaProcessingStatus.NOT_STARTED
    }
}

/*
 * Converts the internal identification result into the public GallazaIdentificationResult.
 * autoStatus is passed through unchanged, and the manual status is mapped to the
 * ManualIdentificationStatus value of the same name.
 */
package app.identification.results.status.mappings

import com.gallaza.gallazaSdk.api.response.GallazaIdentificationResult
import com.gallaza.gallazaSdk.api.response.ManualIdentificationStatus
import com.gallaza.gallazaSdk.identificationresults.data.models.IdentificationResult
import com.gallaza.gallazaSdk.identificationresults.data.models.InternalManualIdentificationStatus

object ResultMapper {
	
	fun toGallazaResult(internalGallazaIdentificationResult: IdentificationResult) =
		when (internalGallazaIdentificationResult.manualStatus) {
			InternalManualIdentificationStatus.WAITING ->
				GallazaIdentificationResult(
					internalGallazaIdentificationResult.autoStatus,
					ManualIdentificationStatus.WAITING)
			InternalManualIdentificationStatus.APPROVED ->
				GallazaIdentificationResult(
					internalGallazaIdentificationResult.autoStatus,
					ManualIdentificationStatus.APPROVED)
			InternalManualIdentificationStatus.FAILED ->
				GallazaIdentificationResult(
					internalGallazaIdentificationResult.autoStatus,
					ManualIdentificationStatus.FAILED)
			InternalManualIdentificationStatus.INACTIVE ->
				GallazaIdentificationResult(
					internalGallazaIdentificationResult.autoStatus,
					ManualIdentificationStatus.INACTIVE)
		}
	
}

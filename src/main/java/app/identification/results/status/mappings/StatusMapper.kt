/*
 * Maps the nullable success flag of a URLResponse to an automatic identification status: true
 * gives APPROVED, false gives FAILED, and a missing value gives UNVERIFIED.
 */
package app.identification.results.status.mappings

import com.gallaza.gallazaSdk.api.response.AutoIdentificationStatus
import com.gallaza.idenfysdk.core.networking.models.responseBodies.URLResponse

internal object StatusMapper {

	val instance = this
	
	fun toStatus(urlResponse: URLResponse): AutoIdentificationStatus =
		when (urlResponse.success) {
			null -> AutoIdentificationStatus.UNVERIFIED
			false -> AutoIdentificationStatus.FAILED
			true -> AutoIdentificationStatus.APPROVED
		}
	
}

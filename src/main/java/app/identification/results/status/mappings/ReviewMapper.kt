package app.identification.results.status.mappings

import com.gallaza.gallazaSdk.SdkResponseModels.AutenticationResult.AuthenticationResultResponseInternal
import com.gallaza.gallazaSdk.identificationresults.data.models.VerificationResult

object ReviewMapper {

	val instance = this
	
	/**
	 * Copies only the manual approval and review flags; every other field of the response is
	 * dropped.
	 */
	fun toReviewResult(internal: AuthenticationResultResponseInternal) =
		// Named (approved, reviewed), these landed as (receivedFromServer, verified): every
		// reviewed result read as approved. verified is the approval.
		VerificationResult(internal.manualReviewed, internal.manualApproved)
	
}

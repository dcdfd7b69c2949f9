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
		// VerificationResult keeps only its second argument, verified, which is the manual
		// approval; the review flag goes first.
		VerificationResult(internal.manualReviewed, internal.manualApproved)
	
}

/*
 * Decides whether an error response ends the flow. The response identifier is mapped to a
 * NavigationEnum target, and only the too-many-attempts and session-expired targets count as
 * terminal.
 */
package app.identification.results.navigation.mappings

import com.gallaza.gallazaSdk.SdkResponseModels.GallazaErrorResponse
import com.gallaza.gallazaSdk.identificationresults.domain.models.NavigationEnum
import com.gallaza.idenfysdk.core.domain.networkrepo.ErrorsHelper

class NavigationResolver {
	
	private fun toNavigation(identifier: String) =
		when (identifier) {
			ErrorsHelper.TOO_MANY_REATTEMPTS_IDENTIFIER -> NavigationEnum.TOO_MANY_ATTEMPTS
			ErrorsHelper.ASSERTION_ERROR_IDENTIFIER,
			ErrorsHelper.TOKEN_NOT_VALID_IDENTIFIER -> NavigationEnum.SESSION_EXPIRED
			else -> NavigationEnum.ERROR
		}
	
	fun isTerminalError(gallazaErrorResponse: GallazaErrorResponse): Boolean {
		val result = toNavigation(gallazaErrorResponse.identifier)
		val isAttemptsOrSessionExpired =
			result == NavigationEnum.TOO_MANY_ATTEMPTS ||
			result == NavigationEnum.SESSION_EXPIRED
		return isAttemptsOrSessionExpired
	}
}

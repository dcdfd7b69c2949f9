/*
 * Holds two nullable authentication results in memory. One is read and written through the
 * authentication-result methods, the other through the pending-result methods.
 */
package app.identification.results.callbacks

import com.gallaza.gallazaSdk.SdkResponseModels.AutenticationResult.AuthenticationResultResponseInternal

class UploadTask : AuthenticationResultStore {

    private var previous: AuthenticationResultResponseInternal? = null
    private var current: AuthenticationResultResponseInternal? = null

    override fun getAuthenticationResult(): AuthenticationResultResponseInternal? {
        return previous
    }

    override fun setAuthenticationResult(newResult: AuthenticationResultResponseInternal?) {
        previous = newResult
    }

    override fun getPendingResult(): AuthenticationResultResponseInternal? {
        return current
    }

    override fun setPendingResult(newResult: AuthenticationResultResponseInternal) {
        current = newResult
    }

    /**
     * Resets only the pending result; the authentication result stays until it is set to null.
     */
    override fun clear() {
        current = null
    }
}

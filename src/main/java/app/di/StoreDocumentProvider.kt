/*
 * Each invoke creates a new StoreUserDetailsImpl, reached through the companion's single provider
 * instance.
 */
package app.di

import app.data.onboarding.StoreUserDetailsImpl

internal class StoreDocumentProvider : () -> StoreUserDetailsImpl {
    override fun invoke(): StoreUserDetailsImpl {
        return StoreUserDetailsImpl()
    }

    companion object {
        val instance = StoreDocumentProvider()
    }
}

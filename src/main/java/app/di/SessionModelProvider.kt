/*
 * Each invoke constructs a new NavigationResolver, and the companion instance is the provider that
 * callers share.
 */
package app.di

import app.identification.results.navigation.mappings.NavigationResolver

internal class SessionModelProvider : () -> NavigationResolver {
    override fun invoke(): NavigationResolver {
        return NavigationResolver()
    }

    companion object {
        val instance = SessionModelProvider()
    }
}

/*
 * Each invoke constructs a new IdentifierStoreImpl, and callers reach the provider through the
 * shared companion instance.
 */
package app.di

import app.identifier.store.IdentifierStoreImpl

internal class ErrorLoggerProvider : () -> IdentifierStoreImpl {
    override fun invoke(): IdentifierStoreImpl {
        return IdentifierStoreImpl()
    }

    companion object {
        val instance = ErrorLoggerProvider()
    }
}

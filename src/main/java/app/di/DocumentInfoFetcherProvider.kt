/*
 * Works as a function-typed provider: each invoke constructs a new DocumentInfoFetcher, and the
 * companion exposes one shared provider.
 */
package app.di

import app.core.utils.DocumentInfoFetcher

internal class DocumentInfoFetcherProvider : () -> DocumentInfoFetcher {
    override fun invoke(): DocumentInfoFetcher {
        return DocumentInfoFetcher()
    }

    companion object {
        val instance = DocumentInfoFetcherProvider()
    }
}

/*
 * Each invoke builds a fresh CacheStore backed by an empty HashMap.
 */
package app.di

import app.cache.CacheStore

internal class CacheStoreProvider : () -> CacheStore {
    override fun invoke(): CacheStore {
        return CacheStore(HashMap())
    }

    companion object {
        val instance = CacheStoreProvider()
    }
}

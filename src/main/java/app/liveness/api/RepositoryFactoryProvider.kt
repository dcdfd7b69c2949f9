package app.liveness.api

import app.api.ComponentRegistry

/**
 * The liveness calls, on the same Retrofit instance as ApiService.
 */
object RepositoryFactoryProvider {
    /**
     * Retrofit builds a new proxy on every call; nothing here is cached.
     */
    fun getInstance(): LivenessApi = ComponentRegistry.retrofit.create(LivenessApi::class.java)
}

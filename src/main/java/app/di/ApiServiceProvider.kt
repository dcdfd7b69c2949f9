package app.di

import android.content.Context
import app.api.ApiService
import app.api.ComponentRegistry

/**
 * Points the services at the base URL from the context's resources and holds the ApiService.
 */
class ApiServiceProvider(context: Context) {
    /**
     * Must stay above apiService, since initialisers run in declaration order.
     */
    init {
        ComponentRegistry.init(context)
    }

    val apiService: ApiService = ComponentRegistry.getComponent()
}

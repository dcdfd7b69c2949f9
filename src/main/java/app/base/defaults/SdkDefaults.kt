/*
 * Creates the default liveness service from the shared Retrofit instance, which
 * ComponentRegistry.init must have set first.
 */
package app.base.defaults

import app.liveness.api.LivenessApi
import app.liveness.api.RepositoryFactoryProvider

object SdkDefaults {
    fun create(): LivenessApi = RepositoryFactoryProvider.getInstance()
}

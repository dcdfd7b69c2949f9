package app.liveness.di

import app.api.ApiService
import app.liveness.api.LivenessApi
import app.liveness.api.RepositoryFactoryProvider
import app.liveness.sdk.init.LivenessSdkInitializer
import app.liveness.sdk.init.ZoomLicenseGetter
import app.liveness.sdk.init.ZoomLicenseSetter
import app.zoom.holder.LivenessConfig
import app.zoom.source.LivenessDataStore
import com.gallaza.gallazaSdk.liveness.idcheck.domain.usecases.EnrollUserUseCase
import com.gallaza.gallazaSdk.liveness.idcheck.domain.usecases.GetLivenessSessionTokenResponseUseCase
import com.gallaza.gallazaSdk.liveness.idcheck.domain.usecases.UploadZoomIdScanUseCase

/** Provider for the Liveness use cases. */
class LivenessUseCaseProvider(private val apiService: ApiService) {

    /** Liveness repository that provides data for Liveness use cases. */
    private val repository: LivenessApi by lazy {
        RepositoryFactoryProvider.getInstance()
    }

    /** Liveness stored data. */
    private val cache: LivenessDataStore by lazy {
        // The store reads `configProvider`, which is itself lazy, so the first access to `cache`
        // also creates the config; the declaration order of these properties does not matter.
        LivenessDataStore(apiService, configProvider)
    }

    /** Provides the Liveness configuration. */
    private val configProvider: LivenessConfig by lazy {
        LivenessConfig()
    }

    /** Use case for getting the liveness session token response. */
    val sessionTokenUseCase: GetLivenessSessionTokenResponseUseCase by lazy {
        // All three use cases share the single repository obtained from
        // `RepositoryFactoryProvider`, created on first use of any of them.
        GetLivenessSessionTokenResponseUseCase(repository)
    }

    /** Use case for enrolling the user. */
    val enrollUserUseCase: EnrollUserUseCase by lazy {
        EnrollUserUseCase(repository)
    }

    /** Use case for uploading the Zoom ID scan. */
    val uploadIdScanUseCase: UploadZoomIdScanUseCase by lazy {
        UploadZoomIdScanUseCase(repository)
    }

    /** Gets the Zoom license from the stored data. */
    val resultMapper: ZoomLicenseGetter by lazy {
        // The getter and setter share one `cache` instance, so a license written through
        // `errorMapper` is read back through `resultMapper`.
        ZoomLicenseGetter(cache)
    }

    /** Sets the Zoom license in the stored data. */
    val errorMapper: ZoomLicenseSetter by lazy {
        ZoomLicenseSetter(cache)
    }

    /** Initializer for the Zoom SDK. */
    val zoomInitializer: LivenessSdkInitializer by lazy {
        // The initializer holds no state beyond its fixed keys, so one lazy instance serves every
        // caller.
        LivenessSdkInitializer()
    }
}

/*
 * Registers this client's platform with the API each time registerDeviceType runs. It builds the
 * request from the GallazaSettings token, runs it on the IO scheduler, delivers the outcome on the
 * UI scheduler and wraps it in retryWhenError. A success is ignored, and an error that still comes
 * out of retryWhenError is passed to IdentifierRedirector.handleError.
 */
package app.data.onboarding

import app.api.ApiService
import app.core.utils.RxJavaUtils
import app.identifier.redirect.IdentifierRedirector
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaSettings
import com.gallaza.idenfysdk.core.extensions.rxextensions.retryWhenError
import com.gallaza.idenfysdk.core.networking.models.requestBodies.SetDeviceTypeForAPI
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

/**
 * Sends the "MOBILE_SDK" device type to the API, retrying on errors.
 * Errors that remain are passed to [handleErrorUseCase].
 */
class DeviceTypeRegistrar(
    val handleErrorUseCase: IdentifierRedirector,
    private val apiService: ApiService,
    private val gallazaSettings: GallazaSettings,
    private val disposable: CompositeDisposable,
    private val rxJavaUtils: RxJavaUtils,
) {

    fun registerDeviceType() {
        val setDeviceTypeForApiModel =
            SetDeviceTypeForAPI(gallazaSettings.token, "MOBILE_SDK")
        // The subscription goes into the shared CompositeDisposable, so disposing that container
        // cancels a request that has not finished yet.
        disposable.add(
            retryWhenError(
                apiService.setPlatform(setDeviceTypeForApiModel)
                    .subscribeOn(rxJavaUtils.ioScheduler)
                    .observeOn(rxJavaUtils.uiScheduler),
                5,
                5,
                false
            )
                .subscribe(EmptySuccessConsumer, ErrorConsumer(this))
        )
    }

    private object EmptySuccessConsumer : Consumer<SetDeviceTypeForAPI> {
        override fun accept(t: SetDeviceTypeForAPI) {
            // Nothing to do on success
        }
    }

    /**
     * Keeps a reference to the registrar only so it can reach handleErrorUseCase when an error
     * arrives.
     */
    private class ErrorConsumer(private val registrar: DeviceTypeRegistrar) : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            registrar.handleErrorUseCase.handleError(throwable)
        }
    }
}

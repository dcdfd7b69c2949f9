/*
 * Fetches the liveness licence from the API whenever reset is called and publishes it through a
 * BehaviorSubject that also serves as the session subject. The request runs on the I/O scheduler
 * and the result arrives on the UI scheduler. The subscription is held by the library lifecycle
 * disposable.
 */
package app.liveness.sdk.init

import app.api.ApiService
import app.core.utils.RxJavaUtils
import app.identifier.redirect.IdentifierRedirector
import app.liveness.dto.LivenessLicenseDto
import app.liveness.model2.LivenessLicense
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Function
import io.reactivex.subjects.BehaviorSubject

class LivenessLicenseProvider(
    private val libraryLifecycleCompositeDisposable: CompositeDisposable,
    private val apiService: ApiService,
    private val rxJavaUtils: RxJavaUtils,
    private val handleErrorUseCase: IdentifierRedirector
) : SessionStateSource {


    private object LivenessLicenseSubjectMapper :
        Function<LivenessLicenseDto, LivenessLicense> {

        override fun apply(it: LivenessLicenseDto): LivenessLicense =
            LivenessLicenseMapper.toLivenessLicense(it)
    }


    /**
     * Replays the latest licence to late subscribers; it stays empty until a reset succeeds.
     */
    val licenseSubject : BehaviorSubject<LivenessLicense> = BehaviorSubject.create()

    override fun getSessionSubject(): BehaviorSubject<LivenessLicense> = licenseSubject

    override fun reset() {
        // Each call starts a separate request, and each success pushes a new value.
        libraryLifecycleCompositeDisposable.add(apiService.livenessLicense
            .map(LivenessLicenseSubjectMapper)
            .subscribeOn(rxJavaUtils.ioScheduler)
            .observeOn(rxJavaUtils.uiScheduler)
            .subscribe({
                licenseSubject.onNext(it)
            }, {
                // On failure nothing is pushed, so the subject keeps its previous licence or stays
                // empty.
                handleErrorUseCase.handleError(it)
            }))
    }
}

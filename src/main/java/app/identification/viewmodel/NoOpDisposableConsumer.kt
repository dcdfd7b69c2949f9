/*
 * Accepts a Disposable and ignores it, including null, so it can fill a consumer slot with no
 * effect.
 */
package app.identification.viewmodel

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

internal object NoOpDisposableConsumer : Consumer<Disposable> {
    override fun accept(t: Disposable?) {
    }
}

/*
 * Serves as a repeatWhen handler: each completion of the source is delayed before it triggers
 * resubscription, so polls are spaced apart, and the delay runs on RxJava's computation scheduler.
 */
package app.identification.analysis

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import java.util.concurrent.TimeUnit

/*
 * Delays each repeat by 3 seconds (3000 milliseconds)
 */
internal class RepeatDelayFunction : Function<Observable<Any?>, ObservableSource<*>> {
    override fun apply(observable: Observable<Any?>): ObservableSource<Any?> {
        return observable.delay(3000, TimeUnit.MILLISECONDS)
    }

    companion object {
        val instance = RepeatDelayFunction()
    }
}

package com.gallaza.idenfysdk.core.extensions.rxextensions

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.functions.BiFunction
import retrofit2.HttpException
import java.util.concurrent.TimeUnit

/**
 * Resubscribes up to [times] times, [delaySeconds] seconds after each error. An HTTP error
 * response is retried only when [retryHttpErrors] is true; otherwise it is passed on at once.
 */
fun <T> Observable<T>.retryWhenError(times: Int, delaySeconds: Long, retryHttpErrors: Boolean): Observable<T> =
    retryWhen { errors ->
        errors.zipWith(Observable.range(1, times + 1), BiFunction { error: Throwable, attempt: Int -> error to attempt })
            .flatMap { (error, attempt) ->
                if (attempt > times || (error is HttpException && !retryHttpErrors)) Observable.error<Long>(error)
                else Observable.timer(delaySeconds, TimeUnit.SECONDS)
            }
    }

/**
 * Example: times = 2 resubscribes after the first and second errors, each after delaySeconds; the
 * third error is passed on. singleOrError keeps the single result.
 */
fun <T> Single<T>.retryWhenError(times: Int, delaySeconds: Long, retryHttpErrors: Boolean): Single<T> =
    toObservable().retryWhenError(times, delaySeconds, retryHttpErrors).singleOrError()

/**
 * Without this name the function would have the same JVM signature as the Single extension above
 * and the file would not compile.
 */
@JvmName("retrySingleWhenError")
fun <T> retryWhenError(single: Single<T>, times: Int, delaySeconds: Long, retryHttpErrors: Boolean): Single<T> =
    single.retryWhenError(times, delaySeconds, retryHttpErrors)

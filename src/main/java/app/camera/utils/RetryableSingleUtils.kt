package app.camera.utils

import io.reactivex.Flowable
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.functions.BiFunction
import retrofit2.HttpException
import java.util.concurrent.TimeUnit

/**
 * The range holds times + 1 attempts, so the error after the last retry pairs with attempt times +
 * 1 and is rethrown. With times 2, errors 1 and 2 wait and error 3 fails.
 */
object RetryableSingleUtils {
    /**
     * Resubscribes up to [times] times, [delaySeconds] seconds (on [scheduler]) after each error;
     * HTTP errors are retried only when [retryHttpErrors] is true.
     */
    fun <T> retry(single: Single<T>, times: Int, delaySeconds: Long, retryHttpErrors: Boolean, scheduler: Scheduler): Single<T> =
        single.retryWhen { errors ->
            errors.zipWith(Flowable.range(1, times + 1), BiFunction { error: Throwable, attempt: Int -> error to attempt })
                .flatMap { (error, attempt) ->
                    if (attempt > times || (error is HttpException && !retryHttpErrors)) Flowable.error<Long>(error)
                    else Flowable.timer(delaySeconds, TimeUnit.SECONDS, scheduler)
                }
        }
}

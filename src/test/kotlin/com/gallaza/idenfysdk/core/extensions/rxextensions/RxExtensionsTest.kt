/*
 * Tests retryWhenError, both as a Single extension and as a plain function, against a Single that
 * fails a set number of times and then emits "done". The computation scheduler is swapped for a
 * TestScheduler, so retry delays pass only when the test advances virtual time.
 */
package com.gallaza.idenfysdk.core.extensions.rxextensions

import io.reactivex.Single
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import okhttp3.MediaType
import okhttp3.ResponseBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import retrofit2.HttpException
import retrofit2.Response
import java.io.IOException
import java.util.concurrent.TimeUnit

class RxExtensionsTest {

    private val scheduler = TestScheduler()
    private var calls = 0

    @Before
    fun useTestScheduler() = RxJavaPlugins.setComputationSchedulerHandler { scheduler }

    @After
    fun reset() = RxJavaPlugins.reset()

    /**
     * defer runs its block on every subscribe, so each retry increments calls, and the failures
     * stop once calls passes the given count.
     */
    private fun failing(times: Int, error: Throwable) = Single.defer {
        calls++
        if (calls <= times) Single.error(error) else Single.just("done")
    }

    @Test
    fun retriesNetworkErrorsAfterTheDelayUpToTheGivenTimes() {
        // Two failures mean two waits of 5 seconds, so there is nothing yet at 9 seconds and
        // "done" arrives at 10.
        val recovered = failing(2, IOException()).retryWhenError(3, 5, false).test()
        scheduler.advanceTimeBy(9, TimeUnit.SECONDS)
        recovered.assertNoValues()
        scheduler.advanceTimeBy(1, TimeUnit.SECONDS)
        recovered.assertValue("done")

        calls = 0
        val failed = retryWhenError(failing(10, IOException()), 2, 1, false).test()
        scheduler.advanceTimeBy(10, TimeUnit.SECONDS)
        failed.assertError(IOException::class.java)
        // The first try plus two retries make three calls before the IOException is passed on.
        assertEquals(3, calls)
    }

    @Test
    fun retriesHttpErrorsOnlyWhenAsked() {
        val http = HttpException(Response.error<String>(400, ResponseBody.create(MediaType.parse("application/json"), "{}")))

        // With the flag false, an HttpException fails at once, without waiting on the scheduler.
        failing(1, http).retryWhenError(5, 1, false).test().assertError(HttpException::class.java)

        calls = 0
        val retried = failing(1, http).retryWhenError(5, 1, true).test()
        scheduler.advanceTimeBy(1, TimeUnit.SECONDS)
        retried.assertValue("done")
    }
}

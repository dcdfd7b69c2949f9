/*
 * Drives SessionCountdownTimer with Robolectric's paused main looper, whose clock only moves when
 * idled. The tests check that the timer starts from five minutes, restarts from five minutes,
 * never goes below zero and stops counting when cancelled.
 */
package app.identification.flow2

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SessionCountdownTimerTest {

    /**
     * Moves the main looper clock forward and runs every task that falls due.
     */
    private fun advance(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    @Test
    fun countsDownToZeroAndRestartsFromFiveMinutes() {
        val timer = SessionCountdownTimer()
        timer.startTimer()
        advance(60)
        // After 60 of 300 seconds, 240000 ms should remain, within one second.
        assertEquals(TimeUnit.MINUTES.toMillis(4).toDouble(), timer.remainingMillis.toDouble(), 1000.0)
        timer.startTimer()
        advance(1)
        // A restart resets to five minutes, so one second later about 299000 ms remain.
        assertEquals((TimeUnit.MINUTES.toMillis(5) - 1000).toDouble(), timer.remainingMillis.toDouble(), 1000.0)
        advance(300)
        // Another 300 seconds passes zero; the remaining time stops at exactly 0.
        assertEquals(0L, timer.remainingMillis)
    }

    @Test
    fun cancelKeepsTheRemainingTime() {
        val timer = SessionCountdownTimer()
        timer.startTimer()
        advance(10)
        // Cancelling after 10 seconds leaves about 290000 ms, which must stay the same while the
        // clock moves another 120 seconds.
        timer.cancelTimer()
        val left = timer.remainingMillis
        advance(120)
        assertEquals(left, timer.remainingMillis)
    }
}

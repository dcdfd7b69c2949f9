/*
 * Drives ManualTimeoutTimer on Robolectric's main-looper clock. A listener records each message
 * shown and counts dismissals. The test advances time to check the per-second countdown text and a
 * single dismissal once twenty minutes have passed.
 */
package app.identification.results.presenters

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ManualTimeoutTimerTest {

    @Test
    fun showsTheTimeLeftEachSecondAndDismissesAfterTwentyMinutes() {
        val messages = mutableListOf<String>()
        var dismissed = 0
        val timer = ManualTimeoutTimer(object : ResultsMessageListener {
            override fun showMessage(message: String) { messages += message }
            override fun dismissMessage() { dismissed++ }
        })
        timer.startTimer()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // The initial 20:00 plus one message per elapsed second, so two seconds give three
        // messages.
        assertEquals(listOf("20:00", "19:59", "19:58"), messages)
        assertEquals(0, dismissed)
        // By now 20 minutes and 2 seconds have passed in total, and the dismissal must have
        // happened exactly once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(20))
        assertEquals(1, dismissed)
    }
}

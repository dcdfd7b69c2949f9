package app.identification.flow2

import android.os.CountDownTimer
import java.util.concurrent.TimeUnit

/**
 * Simple countdown timer that tracks the remaining time.
 */
class SessionCountdownTimer constructor() {

    /** Number of milliseconds left before the countdown finishes. */
    var remainingMillis: Long = TimeUnit.MINUTES.toMillis(5)

    /**
     * Fixed five-minute countdown with one-second ticks, matching the initial remainingMillis.
     */
    private val countDownTimer = object : CountDownTimer(
            TimeUnit.MINUTES.toMillis(5), 1000) {
        override fun onFinish() {
            // onTick does not report the final zero, so it is set here.
            remainingMillis = 0
        }

        override fun onTick(millisUntilFinished: Long) {
            remainingMillis = millisUntilFinished
        }
    }

    /** Starts the timer. */
    fun startTimer() {
        // Calling start again restarts from the full five minutes.
        countDownTimer.start()
    }

    /** Cancels the timer. */
    fun cancelTimer() {
        countDownTimer.cancel()
    }
}

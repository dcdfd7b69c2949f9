/*
 * Wraps an Android CountDownTimer that runs for 20 minutes in one-second ticks. It sends each
 * remaining time to the listener as mm:ss text and calls dismissMessage when the time runs out.
 */
package app.identification.results.presenters

import android.os.CountDownTimer
import java.util.concurrent.TimeUnit

class ManualTimeoutTimer(private val listenerManualIdentificationResults: ResultsMessageListener) {
    private val countDownTimer: CountDownTimer
    fun startTimer() {
        countDownTimer.start()
    }

    fun cancelTimer() {
        countDownTimer.cancel()
    }

    init {
        // 20-minute countdown, ticking once per second
        countDownTimer = object : CountDownTimer(TimeUnit.MINUTES.toMillis(20L), 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                // Example: with 125000 ms left, this gives 2 minutes and 125 % 60 = 5 seconds, so
                // "02:05". The full 1200000 ms shows "20:00".
                val formatted = String.format(
                    "%02d:%02d",
                    TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) % 60,
                    TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % 60
                )
                listenerManualIdentificationResults.showMessage(formatted)
            }

            override fun onFinish() {
                listenerManualIdentificationResults.dismissMessage()
            }
        }
    }
}

package app.identification.state

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ProcessingStateTest {

    @Test
    fun theLimitIsReachedAtTheTenthTryOfEachPoll() {
        val state = ProcessingState()
        repeat(9) { state.incrementRetryCount() }
        assertFalse(state.isRetryLimitReached())
        state.incrementRetryCount()
        assertTrue(state.isRetryLimitReached())

        state.resetRetryCount()
        repeat(9) { state.incrementRetryCount() }
        assertFalse(state.isRetryLimitReached())
    }

}

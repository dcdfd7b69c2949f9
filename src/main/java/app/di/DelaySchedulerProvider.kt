package app.di

import app.identification.results.delay.DelayScheduler

/**
 * Each call creates a new DelayScheduler; only the provider itself is shared.
 */
internal class DelaySchedulerProvider : () -> DelayScheduler {
    override fun invoke(): DelayScheduler {
        return DelayScheduler()
    }

    companion object {
        val instance = DelaySchedulerProvider()
    }
}

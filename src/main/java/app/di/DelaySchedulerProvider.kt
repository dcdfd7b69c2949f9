/*
 * Each invoke returns a new DelayScheduler, and the companion holds the one shared provider.
 */
package app.di

import app.inject.DelayScheduler

internal class DelaySchedulerProvider : () -> DelayScheduler {
    override fun invoke(): DelayScheduler {
        return DelayScheduler()
    }

    companion object {
        val instance = DelaySchedulerProvider()
    }
}

package app.di

import app.identification.subscriber.ResultSubscriber

/**
 * Each call creates a new ResultSubscriber; only the provider itself is shared.
 */
internal class ResultSubscriberProvider : () -> ResultSubscriber {
    override fun invoke(): ResultSubscriber {
        return ResultSubscriber()
    }

    companion object {
        val instance = ResultSubscriberProvider()
    }
}

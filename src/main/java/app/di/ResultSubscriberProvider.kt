package app.di

import app.document.factory.ResultSubscriber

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

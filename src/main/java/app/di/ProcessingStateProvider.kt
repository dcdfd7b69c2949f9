/*
 * Each invoke yields a fresh ProcessingState, so callers that must share state have to reuse one
 * result.
 */
package app.di

import app.identification.state.ProcessingState

internal class ProcessingStateProvider : () -> ProcessingState {
    override fun invoke(): ProcessingState {
        return ProcessingState()
    }

    companion object {
        val instance = ProcessingStateProvider()
    }
}

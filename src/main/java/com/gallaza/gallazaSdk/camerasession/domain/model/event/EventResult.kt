package com.gallaza.gallazaSdk.camerasession.domain.model.event

/**
 * Result of an event: Loading while pending, Success with its data when done.
 */
sealed class EventResult<out T> {
    data class Success<out T>(val data: T) : EventResult<T>()

    class Loading<out T> : EventResult<T>()
}

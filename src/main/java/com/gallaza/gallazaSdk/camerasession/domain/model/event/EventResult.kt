/*
 * Result holding data on success, or a loading state that carries no data.
 */
package com.gallaza.gallazaSdk.camerasession.domain.model.event

sealed class Result2<out T> {
    data class Success<out T>(val data: T) : Result2<T>()

    class Loading<out T> : Result2<T>()
}

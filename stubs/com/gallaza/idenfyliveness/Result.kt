// Stand-in for the optional liveness module's result type; the SDK uses only its success case.
package com.gallaza.idenfyliveness

sealed class Result<out T> {
    data class Success<out T>(val data: T) : Result<T>()
}

package com.gallaza.idenfysdk.core.networking

/**
 * A value loaded for the UI together with the state of its loading.
 */
data class Resource<out T>(val status: Status, val data: T?) {
    companion object {
        /**
         * Each factory fixes only the status; data may be null in every state.
         */
        fun <T> success(data: T?): Resource<T> = Resource(Status.SUCCESS, data)

        fun <T> loading(data: T?): Resource<T> = Resource(Status.LOADING, data)

        fun <T> empty(data: T?): Resource<T> = Resource(Status.EMPTY, data)
    }
}

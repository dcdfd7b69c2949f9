package app.api

import com.gallaza.idenfysdk.core.networking.Status

/**
 * A value loaded for the UI together with the state of its loading.
 */
data class Resource2<out T>(val status: Status, val data: T?) {
    companion object {
        fun <T> success(data: T?): Resource2<T> = Resource2(Status.SUCCESS, data)

        fun <T> loading(data: T?): Resource2<T> = Resource2(Status.LOADING, data)

        fun <T> empty(data: T?): Resource2<T> = Resource2(Status.EMPTY, data)
    }
}

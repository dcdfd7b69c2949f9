package com.gallaza.idenfysdk.core.extensions.livedataextensions

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

/**
 * A LiveData value that is to be handled once, e.g. a navigation or a one-off message.
 */
open class Event<out T>(private val content: T) {
    var hasBeenHandled = false
        private set

    /**
     * The first call returns the content and marks it handled; every later call returns null.
     */
    fun getContentIfNotHandled(): T? =
        if (hasBeenHandled) null else content.also { hasBeenHandled = true }
}

/**
 * Passes each event's content on once; events already handled are skipped.
 */
class EventObserver<T>(private val onEventUnhandledContent: (T) -> Unit) : Observer<Event<T>> {
    override fun onChanged(event: Event<T>?) {
        // A null content is skipped like an already handled one, so the callback never sees null.
        event?.getContentIfNotHandled()?.let(onEventUnhandledContent)
    }
}

/**
 * Sets the starting value and returns the same LiveData.
 */
fun <T> MutableLiveData<T>.default_(initialValue: T): MutableLiveData<T> = apply { value = initialValue }

/**
 * Delivers only the first value, then stops observing.
 */
fun <T> LiveData<T>.observeOnce(owner: LifecycleOwner, observer: Observer<T>) {
    observe(owner, object : Observer<T> {
        override fun onChanged(value: T) {
            // Removed before delivering, so a value set from inside the callback does not reach it
            // again.
            removeObserver(this)
            observer.onChanged(value)
        }
    })
}

package com.gallaza.idenfysdk.core.viewmodelextensions

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Creates a view model with the given function, so that view models can take constructor
 * arguments.
 */
class BaseViewModelFactory<T : ViewModel>(val creator: () -> T) : ViewModelProvider.Factory {
    /**
     * modelClass is ignored, so asking for another type fails only later, where the view model is
     * used.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <V : ViewModel> create(modelClass: Class<V>): V = creator() as V
}

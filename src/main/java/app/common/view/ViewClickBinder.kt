package app.common.view

import android.view.View

/**
 * Runs an action when a view is clicked.
 */
object ViewClickBinder {
    fun bindClick(view: View, action: () -> Unit) {
        // Replaces any click listener the view already had.
        view.setOnClickListener { action() }
    }
}

fun bindClick(view: View, action: () -> Unit) = ViewClickBinder.bindClick(view, action)

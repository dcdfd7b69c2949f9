package app.ui.click

import android.view.View
import app.common.view.ViewClickBinder

fun View.bindClick(action: () -> Unit) = ViewClickBinder.bindClick(this, action)

/**
 * Runs [action] once the view has been laid out: at once if it already is, else after its next layout.
 */
fun View.bindOnLayout(action: () -> Unit) {
    // A view with a pending layout request does not count as laid out, because its size may still
    // change.
    if (isLaidOut && !isLayoutRequested) return action()
    addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
        override fun onLayoutChange(v: View, l: Int, t: Int, r: Int, b: Int, oldL: Int, oldT: Int, oldR: Int, oldB: Int) {
            // The listener is removed before the action runs, so the action runs once even if it
            // triggers another layout.
            v.removeOnLayoutChangeListener(this)
            action()
        }
    })
}

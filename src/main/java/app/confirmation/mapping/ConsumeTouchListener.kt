/*
 * Touch listener that consumes every event, so its view ignores all touches.
 */
package app.confirmation.mapping

import android.view.MotionEvent
import android.view.View

internal object ConsumeTouchListener : View.OnTouchListener {
    override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
        return true
    }
}

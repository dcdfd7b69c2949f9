// Stand-in for CameraX's PreviewView: a plain FrameLayout usable in layouts, whose surface provider
// shows the picture a running Preview hands it, centre-cropped (PreviewView's default fill).
package androidx.camera.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.camera.core.Preview
import standin.DeviceCamera

class PreviewView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    val surfaceProvider = Preview.SurfaceProvider { DeviceCamera.show(this, it) }
}

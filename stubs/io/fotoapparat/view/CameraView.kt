// Stand-ins for Fotoapparat's CameraView and FocusView: plain FrameLayouts usable in layouts. A
// running Fotoapparat shows its picture in its CameraView; FocusView only takes the code's touches
// and clicks (the stand-in camera has no lens to focus).
package io.fotoapparat.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class CameraView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs)

class FocusView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs)

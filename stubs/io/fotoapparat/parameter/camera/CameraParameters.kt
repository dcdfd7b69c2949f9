// Stand-in for Fotoapparat's CameraParameters: the settings a running camera uses.
package io.fotoapparat.parameter.camera

import io.fotoapparat.parameter.FocusMode

class CameraParameters internal constructor(val focusMode: FocusMode)

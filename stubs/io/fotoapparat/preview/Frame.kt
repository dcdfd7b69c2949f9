// Stand-in for Fotoapparat's Frame and FrameProcessor: a preview frame (NV21 bytes, its size and
// its rotation) and what the camera hands it to.
package io.fotoapparat.preview

import io.fotoapparat.parameter.Resolution

class Frame(val size: Resolution, val image: ByteArray, val rotation: Int)

interface FrameProcessor {
    fun process(frame: Frame)
}

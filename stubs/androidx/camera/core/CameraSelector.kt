// Stand-in for CameraX's CameraSelector: the stand-in device's one camera serves every lens, so a
// selector has nothing to choose.
package androidx.camera.core

class CameraSelector private constructor() {
    class Builder {
        /**
         * The lens is ignored; CameraX filters cameras by it.
         */
        fun requireLensFacing(lensFacing: Int) = this

        fun build() = CameraSelector()
    }

    companion object {
        const val LENS_FACING_FRONT = 0
        const val LENS_FACING_BACK = 1
    }
}

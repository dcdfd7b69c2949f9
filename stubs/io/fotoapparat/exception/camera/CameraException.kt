// Stand-in for Fotoapparat's CameraException: the camera could not do what was asked.
package io.fotoapparat.exception.camera

class CameraException(message: String, cause: Throwable? = null) : RuntimeException(message, cause)

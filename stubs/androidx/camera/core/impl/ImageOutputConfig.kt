// Stand-in for CameraX's ImageOutputConfig: only its annotation for rotation arguments is used.
package androidx.camera.core.impl

interface ImageOutputConfig {
    annotation class RotationValue
}

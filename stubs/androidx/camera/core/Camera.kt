// Stand-in for CameraX's Camera, CameraControl and UseCase: the device can't be had here. A camera
// bound to a lifecycle runs its use cases while the lifecycle is started and unbinds them when it
// is destroyed.
package androidx.camera.core

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class Camera internal constructor(private val owner: LifecycleOwner, private val useCases: List<UseCase>) {
    val cameraControl = CameraControl()

    private val observer = LifecycleEventObserver { _, event ->
        when (event) {
            Lifecycle.Event.ON_START -> useCases.forEach { it.active = true }
            Lifecycle.Event.ON_STOP -> useCases.forEach { it.active = false }
            Lifecycle.Event.ON_DESTROY -> unbind()
            else -> {}
        }
    }

    init {
        owner.lifecycle.addObserver(observer)
    }

    internal fun unbind() {
        owner.lifecycle.removeObserver(observer)
        useCases.forEach { it.active = false }
    }
}

/** The stand-in's picture is lit and sharp as it is: there is no torch or lens to drive. */
class CameraControl internal constructor() {
    /**
     * Returns nothing here; CameraX returns a future that completes once the torch has changed.
     */
    fun enableTorch(torch: Boolean) {}

    fun startFocusAndMetering(action: FocusMeteringAction) {}
}

/** Base of Preview, ImageAnalysis and ImageCapture: active while their camera runs. */
abstract class UseCase {
    internal var active = false
        set(value) {
            if (field != value) {
                field = value
                update()
            }
        }

    internal open fun update() {}
}

class CameraInfoUnavailableException(message: String) : Exception(message)

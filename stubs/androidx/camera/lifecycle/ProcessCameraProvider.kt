// Stand-in for CameraX's ProcessCameraProvider: the device can't be had here. The process has one
// provider, ready at once; binding use cases to a lifecycle gives a Camera that runs them while the
// lifecycle is started (the selector has nothing to choose: see CameraSelector).
package androidx.camera.lifecycle

import android.content.Context
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.UseCase
import androidx.lifecycle.LifecycleOwner
import com.google.common.util.concurrent.ListenableFuture
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit

class ProcessCameraProvider private constructor() {
    private val cameras = mutableListOf<Camera>()

    /**
     * Checks neither the main thread nor use cases bound elsewhere; CameraX throws for both.
     */
    fun bindToLifecycle(owner: LifecycleOwner, selector: CameraSelector, vararg useCases: UseCase?): Camera =
        Camera(owner, useCases.filterNotNull()).also { cameras += it }

    fun unbindAll() {
        cameras.forEach { it.unbind() }
        cameras.clear()
    }

    /** A future that is done already. */
    private class Done<V>(private val value: V) : ListenableFuture<V> {
        override fun addListener(listener: Runnable, executor: Executor) = executor.execute(listener)

        override fun cancel(mayInterruptIfRunning: Boolean) = false

        override fun isCancelled() = false

        override fun isDone() = true

        override fun get() = value

        override fun get(timeout: Long, unit: TimeUnit) = value
    }

    companion object {
        private val instance = ProcessCameraProvider()

        fun getInstance(context: Context): ListenableFuture<ProcessCameraProvider> = Done(instance)
    }
}

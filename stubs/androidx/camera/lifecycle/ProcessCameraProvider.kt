/*
 * Stand-in for CameraX's androidx.camera.lifecycle.ProcessCameraProvider (not served on Maven
 * Central): binds use cases to a lifecycle without camera hardware. See androidx/camera/core.
 */
package androidx.camera.lifecycle

import android.content.Context
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.UseCase
import androidx.concurrent.futures.ResolvableFuture
import androidx.lifecycle.LifecycleOwner
import com.google.common.util.concurrent.ListenableFuture

class ProcessCameraProvider private constructor() {
    private val bound = mutableListOf<UseCase>()

    /**
     * The owner is ignored here, unlike CameraX, which ties the binding to the owner's lifecycle
     * and unbinds when that lifecycle is destroyed.
     */
    fun bindToLifecycle(owner: LifecycleOwner, selector: CameraSelector, vararg useCases: UseCase): Camera {
        useCases.forEach { (it as? ImageCapture)?.let { capture -> capture.setBound(true) } }
        bound += useCases
        return Camera(selector)
    }

    fun unbindAll() {
        bound.forEach { (it as? ImageCapture)?.setBound(false) }
        bound.clear()
    }

    companion object {
        private val instance by lazy { ProcessCameraProvider() }

        @JvmStatic
        fun getInstance(context: Context): ListenableFuture<ProcessCameraProvider> =
            ResolvableFuture.create<ProcessCameraProvider>().apply { set(instance) }
    }
}

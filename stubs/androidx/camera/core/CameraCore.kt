/*
 * Stand-in for CameraX's androidx.camera.core (not served on Maven Central), only the members that
 * ui/health/DeviceCameraScreen.kt calls. The camera is a device: this plain stand-in binds without
 * hardware, and a capture writes a small placeholder JPEG to the MediaStore entry it is given.
 */
package androidx.camera.core

import android.content.ContentResolver
import android.content.ContentValues
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import java.util.concurrent.Executor

/** A camera bound to a lifecycle. */
class Camera(val selector: CameraSelector)

class CameraSelector private constructor(val lensFacing: Int) {
    companion object {
        const val LENS_FACING_BACK = 1
        @JvmField val DEFAULT_BACK_CAMERA = CameraSelector(LENS_FACING_BACK)
    }
}

abstract class UseCase

class Preview private constructor() : UseCase() {
    var surfaceProvider: SurfaceProvider? = null
        private set

    /**
     * Only stores the provider, which this stub never calls. CameraX instead hands a bound
     * preview's provider a SurfaceRequest and streams frames into it.
     */
    fun setSurfaceProvider(provider: SurfaceProvider?) {
        surfaceProvider = provider
    }

    fun interface SurfaceProvider {
        fun onSurfaceRequested(width: Int, height: Int)
    }

    class Builder {
        fun build(): Preview = Preview()
    }
}

class ImageCaptureException(message: String, cause: Throwable? = null) : Exception(message, cause)

/**
 * The capture mode is stored, but no capture reads it, so both modes behave alike.
 */
class ImageCapture private constructor(val captureMode: Int) : UseCase() {
    private var bound = false

    /** Called by ProcessCameraProvider when it binds or unbinds this use case. */
    fun setBound(value: Boolean) {
        bound = value
    }

    fun takePicture(options: OutputFileOptions, executor: Executor, callback: OnImageSavedCallback) {
        if (!bound) {
            executor.execute { callback.onError(ImageCaptureException("Not bound to a valid Camera")) }
            return
        }
        val result = runCatching {
            val uri = options.resolver.insert(options.collection, options.values)
                ?: throw ImageCaptureException("MediaStore refused the entry")
            // Writes a 64 × 48 dark-grey JPEG at quality 80 in place of a camera frame.
            options.resolver.openOutputStream(uri)?.use { out ->
                Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.DKGRAY) }
                    .compress(Bitmap.CompressFormat.JPEG, 80, out)
            }
            uri
        }
        executor.execute {
            result.fold(
                onSuccess = { callback.onImageSaved(OutputFileResults(it)) },
                onFailure = { callback.onError(it as? ImageCaptureException ?: ImageCaptureException(it.message ?: "save failed", it)) },
            )
        }
    }

    class OutputFileOptions internal constructor(
        internal val resolver: ContentResolver,
        internal val collection: Uri,
        internal val values: ContentValues,
    ) {
        class Builder(
            private val resolver: ContentResolver,
            private val collection: Uri,
            private val values: ContentValues,
        ) {
            fun build(): OutputFileOptions = OutputFileOptions(resolver, collection, values)
        }
    }

    class OutputFileResults(val savedUri: Uri?)

    interface OnImageSavedCallback {
        fun onImageSaved(output: OutputFileResults)
        fun onError(exception: ImageCaptureException)
    }

    class Builder {
        private var mode = CAPTURE_MODE_MINIMIZE_LATENCY
        fun setCaptureMode(mode: Int): Builder = apply { this.mode = mode }
        fun build(): ImageCapture = ImageCapture(mode)
    }

    companion object {
        const val CAPTURE_MODE_MAXIMIZE_QUALITY = 0
        const val CAPTURE_MODE_MINIMIZE_LATENCY = 1
    }
}

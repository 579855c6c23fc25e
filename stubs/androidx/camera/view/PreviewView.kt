/*
 * Stand-in for CameraX's androidx.camera.view.PreviewView (not served on Maven Central): a plain
 * dark view where the camera's picture would be. See androidx/camera/core.
 */
package androidx.camera.view

import android.content.Context
import android.graphics.Color
import android.view.View
import androidx.camera.core.Preview

class PreviewView(context: Context) : View(context) {
    enum class ScaleType { FILL_START, FILL_CENTER, FILL_END, FIT_START, FIT_CENTER, FIT_END }

    var scaleType: ScaleType = ScaleType.FILL_CENTER

    val surfaceProvider: Preview.SurfaceProvider = Preview.SurfaceProvider { _, _ -> }

    init {
        setBackgroundColor(Color.DKGRAY)
    }
}

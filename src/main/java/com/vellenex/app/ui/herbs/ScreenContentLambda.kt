/*
 * Packages what the herb screen body needs: context, toast, two activity-result launchers, a
 * coroutine scope, a reset callback, and state holders for photos, thumbnail, busy flag, error,
 * candidates, history, previews and matched entries. On each invoke it passes all nineteen
 * captured values to screenContent in declaration order, followed by the column scope, composer
 * and int. The class adds no logic of its own.
 */
package com.vellenex.app.ui.herbs

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.vellenex.app.data.herbs.HerbLensApi
import com.vellenex.app.data.herbs.HerbLensHistory
import kotlinx.coroutines.CoroutineScope

class ScreenContentLambda(
    private val toast: Function1<String, Unit>,
    private val context: Context,
    private val cameraLauncher: ManagedActivityResultLauncher<*, *>,
    private val pickLauncher: ManagedActivityResultLauncher<*, *>,
    private val photos: SnapshotStateList<Uri>,
    private val photoState: MutableState<Uri?>,
    private val thumbState: MutableState<Any?>,
    private val busyState: MutableState<Boolean>,
    private val errorState: MutableState<String?>,
    private val resultState: MutableState<List<HerbLensApi.HerbCandidate>?>,
    private val clearOpenState: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val onReset: Function0<Unit>,
    private val historyState: MutableState<List<HerbLensHistory.Entry>>,
    private val cameraOpenState: MutableState<com.vellenex.app.data.archive.PharmacopoeiaEntry?>,
    private val pendingState: MutableState<com.vellenex.app.data.archive.PharmacopoeiaEntry?>,
    private val previewState: MutableState<List<androidx.compose.ui.graphics.ImageBitmap>>,
    private val titleState: MutableState<com.vellenex.app.data.archive.PharmacopoeiaEntry?>,
    private val detailState: MutableState<com.vellenex.app.data.archive.HerbEntry?>,
) : Function3<ColumnScope, Composer, Int, Unit> {
    /**
     * Only the three trailing arguments can change between calls; the nineteen captured references
     * are fixed when the object is built.
     */
    override fun invoke(p1: ColumnScope, p2: Composer, p3: Int) {
        screenContent(
            toast,
            context,
            cameraLauncher,
            pickLauncher,
            photos,
            photoState,
            thumbState,
            busyState,
            errorState,
            resultState,
            clearOpenState,
            scope,
            onReset,
            historyState,
            cameraOpenState,
            pendingState,
            previewState,
            titleState,
            detailState,
            p1,
            p2,
            p3,
        )
    }
}

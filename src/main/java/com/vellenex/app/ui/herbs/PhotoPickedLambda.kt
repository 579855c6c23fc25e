/*
 * A one-argument callback object that holds the photo list, a toast function and four state
 * holders, and on each call hands them to photoPicked.
 */
package com.vellenex.app.ui.herbs

import android.net.Uri
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.vellenex.app.data.herbs.HerbLensApi

class PhotoPickedLambda(
    private val photos: SnapshotStateList<Uri>,
    private val toast: Function1<String, Unit>,
    private val busy: MutableState<Boolean>,
    private val running: MutableState<List<HerbLensApi.HerbCandidate>?>,
    private val result: MutableState<List<HerbLensApi.HerbCandidate>?>,
    private val failure: MutableState<String?>,
) : Function1<Uri, Unit> {
    /**
     * The picked Uri arrives as p1 and is passed as the last argument, after the captured values.
     */
    override fun invoke(p1: Uri) {
        photoPicked(
            photos,
            toast,
            busy,
            running,
            result,
            failure,
            p1,
        )
    }
}

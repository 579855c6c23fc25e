/*
 * Callbacks for sending an AI watch-face preview: progress per package with byte counts, failures
 * with a count, then either completion with three cropped watch-face bitmaps or overall failure.
 */
package com.evmero.protocol.listener.data

import com.evmero.protocol.util.ai.AiCropWatchFaceBitmap

interface OnAiDialPreviewSendListener {
    fun onDataSendProgress(
        data: ByteArray?,
        currentPackage: Int,
        haveSendDataLength: Int,
        totalDataLength: Int,
        progress: Int
    )

    fun onDataSendFailed(data: ByteArray?, failedTimes: Int)
    fun onPreviewSendComplete(
        bigWatchFace: AiCropWatchFaceBitmap?,
        scaleWatchFace: AiCropWatchFaceBitmap?,
        previewWatchFace: AiCropWatchFaceBitmap?
    )

    fun onPreviewSendFailed()
}

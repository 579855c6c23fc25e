package com.evmero.protocol

import android.app.Application
import com.evmero.protocol.listener.data.OnAiDialPreviewSendListener
import com.evmero.protocol.operate.AIFunctionOpt
import com.evmero.protocol.util.ai.AiCropWatchFaceBitmap
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], application = Application::class)
class AiDialPreviewManagerTest {
    /** The device reporting that it failed to receive the preview ends the send as failed, not complete. */
    @Test
    fun aFailedReceptionOnTheDeviceIsReportedAsFailed() {
        val calls = ArrayList<String>()
        val listener = object : OnAiDialPreviewSendListener {
            override fun onDataSendProgress(data: ByteArray?, currentPackage: Int, haveSendDataLength: Int, totalDataLength: Int, progress: Int) = Unit
            override fun onDataSendFailed(data: ByteArray?, failedTimes: Int) = Unit
            override fun onPreviewSendComplete(bigWatchFace: AiCropWatchFaceBitmap?, scaleWatchFace: AiCropWatchFaceBitmap?, previewWatchFace: AiCropWatchFaceBitmap?) {
                calls += "complete"
            }
            override fun onPreviewSendFailed() { calls += "failed" }
        }
        val manager = AiDialPreviewManager.getInstance()
        // A send without a picture ends at once as failed; it leaves the listener as the current one.
        manager.sendAiDialPreview("", listener)
        calls.clear()
        manager.onPreviewDataReceiveComplete(AIFunctionOpt.AIDeviceErrorCode.FAILED)
        assertEquals(listOf("failed"), calls)
    }
}

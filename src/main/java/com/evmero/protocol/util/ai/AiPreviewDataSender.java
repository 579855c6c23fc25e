/*
 * Streams an AI watch-face preview image to the watch in flow-controlled chunks. A caller first
 * primes the singleton with initSendData, or initJlSendData for JieLi devices. The device then
 * grants byte budgets through onDataRequest: the first grant starts the transfer and each later
 * one resumes it. For other devices the granted prefix of the image is copied into sendBuffer, and
 * sendPacket, sendNextData and getNextChunk form a chain that writes one mtu-sized chunk, waits 5
 * ms on the main looper, and repeats until the grant is used up or the image is sent. JieLi
 * devices instead hand the cropped bitmap to an injected IAiDialJLPreviewSender.
 */
package com.evmero.protocol.util.ai;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.evmero.protocol.AiDialPreviewManager;
import com.evmero.protocol.VPOperateManager;
import com.evmero.protocol.listener.base.IBleWriteResponse;
import com.evmero.protocol.listener.data.OnAiDialPreviewSendListener;
import com.evmero.protocol.shareprence.VpSpGetUtil;
import com.evmero.protocol.util.ByteUtil;

import java.util.Locale;

/**
 * @Description: AI预览图数据发送器
 */
public class AiPreviewDataSender {
    private static final String TAG = "-AiPreviewDataSender-";

    /**
     * Must be set before a JieLi transfer starts; when it is null, the first grant reports
     * onPreviewSendFailed instead.
     */
    public IAiDialJLPreviewSender jlPreviewSender;
    public OnAiDialPreviewSendListener listener;
    private byte[] previewData;
    private int mtu = 20;
    /**
     * Running total of bytes the device has granted since the last init; zero means no grant has
     * arrived yet.
     */
    private int requestedLength = 0;
    /**
     * Copy of previewData from 0 up to requestedLength, rebuilt on every grant; chunks are cut
     * only from this, so sending pauses at its end.
     */
    private byte[] sendBuffer;
    private byte[] currentChunk;
    private int packetIndex = 0;
    private long startTime = 0;
    private long endTime = 0;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AiCropWatchFaceBitmap cropBitmap;

    /**
     * Offset of the next byte to send, shared by getNextChunk, sendNextData and the progress
     * callback.
     */
    public int sendCount = 0;

    private AiPreviewDataSender() {
        loadMtuValue();
    }

    public static AiPreviewDataSender getInstance() {
        return ClassHolder.INSTANCE;
    }

    private void loadMtuValue() {
        Context context = VPOperateManager.mContext;
        if (context != null) {
            mtu = VpSpGetUtil.getVpSpVariInstance(context).getMtuValue();
        }
    }

    /**
     * Cuts the next chunk of at most mtu bytes from sendBuffer at sendCount and advances sendCount
     * by its length. Example: 500 granted bytes, mtu 244 and sendCount 488 give endPos 500 and a
     * 12-byte chunk. When sendCount already equals the buffer end, sendCount is set to
     * previewData.length and null is returned, so any later sendNextData call reports the transfer
     * as finished.
     */
    private byte[] getNextChunk(int packetIndex, int mtu) {
        int totalLength = sendBuffer.length;
        int startPos = sendCount;
        int endPos = Math.min(sendCount + mtu, sendBuffer.length);
        int sendLen = endPos - sendCount;
        if (sendCount == endPos) {
            sendCount = previewData.length;
            Log.e(TAG, "-getCmd-:  第" + packetIndex + "包 ["
                    + startPos + "-" + endPos + "] -- 数据【" + sendCount + "/" + totalLength
                    + "】 mtu = " + mtu +
                    " ， 真实的发送长度 = " + sendLen);
        }
        if (sendLen <= 0) {
            return null;
        }
        byte[] chunk = new byte[sendLen];
        sendCount += sendLen;
        Log.e(TAG, "-getCmd-: " + "开始和结束 => " + "第" + packetIndex + "包 ["
                + startPos + "-" + endPos + "] -- 数据【" + sendCount + "/" + totalLength
                + "】 mtu = " + mtu +
                " ， 真实的发送长度 = " + sendLen);

        if (sendLen >= 0) {
            System.arraycopy(sendBuffer, startPos, chunk, 0, sendLen);
        }
        return chunk;
    }

    /**
     * The write response is ignored; pacing comes only from the fixed 5 ms delay before the next
     * chunk is pulled, and every later step runs on the main looper.
     */
    private void sendPacket(byte[] packet, String remark) {
        Log.e(TAG, "开始发送: " + remark + " -> " +
                ByteUtil.toHexString(packet));
        VPOperateManager.getInstance().sendUiData(new IBleWriteResponse() {
            @Override
            public void onResponse(int code) {
            }
        }, packet);

        mainHandler.postDelayed(() -> sendNextData(), 5L);
    }

    private boolean isJieLiDevice() {
        Context context = VPOperateManager.mContext;
        if (context == null) return false;
        return VpSpGetUtil.getVpSpVariInstance(context).isJieLiDevice();
    }

    private void sendNextData() {
        // The grant is used up but the image is not finished, so the chain stops here until the
        // next onDataRequest restarts it through sendNextData.
        if (sendCount == sendBuffer.length && sendCount < previewData.length) {
            Log.e(TAG, "阶段性发送完数据：" + sendCount + " 等待下一次发送");
            return;
        }
        packetIndex++;
        // Reached by the post after the last chunk; the elapsed time is logged as mm:ss, so 75 s
        // prints 01:15.
        if (sendCount >= previewData.length) {
            endTime = System.currentTimeMillis();
            Log.e(TAG, "发送预览图数据:>> 结束时间：" + System.currentTimeMillis());
            int time = (int) ((endTime - startTime) / 1000);
            Log.e(TAG, "发送预览图数据:>> 用时" +
                    String.format(Locale.US, "%02d:%02d", time / 60, time % 60) +
                    "一共" + packetIndex + "包数据，mtu：" + mtu + "，预览图大小：" +
                    previewData.length / 1024 + "kb余" + previewData.length % 1024 + "b");

            Log.e(TAG, "开始发送 -sendNext-: " + "发送完成");

            return;
        }
        currentChunk = getNextChunk(packetIndex, mtu);

        // Called before the null check below, so the listener may receive a null chunk; progress
        // is measured against the whole image, e.g. 488 of 1000 bytes gives 48.
        if (listener != null) {
            int progress = (int) ((sendCount * 1.0f / previewData.length) * 100);
            listener.onDataSendProgress(currentChunk, packetIndex, sendCount,
                    previewData.length, progress);
        }

        if (currentChunk == null || currentChunk.length == 0) {
            Log.e(TAG, "需要发送的数据为null，不发送");
            return;
        }
        String format = "发送预览图数据 sendNextData 第" + packetIndex + "包， ["
                + sendCount + "/" + sendBuffer.length + "]";
        sendPacket(currentChunk, format);
    }

    /**
     * packetIndex restarts at 0 for the first chunk; sendNextData pre-increments it for each later
     * one.
     */
    private void startSendData2Device() {
        packetIndex = 0;
        if (sendBuffer == null || sendBuffer.length <= 0) return;

        currentChunk = getNextChunk(packetIndex, mtu);
        if (currentChunk == null) return;
        String format = "发送预览图数据 startSendData2Device 第" + packetIndex + "包， ["
                + sendCount + "/" + sendBuffer.length + "]";

        sendPacket(currentChunk, format);
    }

    /**
     * Zeroing requestedLength makes the next onDataRequest count as the first grant and start the
     * JieLi transfer with this bitmap; sendCount and previewData keep their values.
     */
    public void initJlSendData(AiCropWatchFaceBitmap mAiCropWatchFaceBitmap,
                               OnAiDialPreviewSendListener listener) {
        requestedLength = 0;
        this.cropBitmap = mAiCropWatchFaceBitmap;
        this.listener = listener;
    }

    /**
     * Resets the offset and the grant so a new image restarts from byte 0; for non-JieLi devices
     * this must run before the first onDataRequest, which returns early while previewData is null.
     */
    public void initSendData(byte[] previewBytes, OnAiDialPreviewSendListener listener) {
        this.previewData = previewBytes;
        this.mtu = VpSpGetUtil.getVpSpVariInstance(VPOperateManager.mContext).getMtuValue();
        this.sendCount = 0;
        this.requestedLength = 0;
        this.currentChunk = null;
        this.listener = listener;

        Log.e(TAG, "ai预览图原始数据 总数: " + ByteUtil.toHexString(previewBytes));
    }

    public void onDataRequest(int requestLength) {
        boolean isFirstRequest = requestedLength == 0;
        // Grants accumulate: two requests of 500 give requestedLength 1000, and sendBuffer is
        // rebuilt as the first 1000 bytes.
        requestedLength += requestLength;

        if (!isJieLiDevice()) {
            if (previewData == null) {
                return;
            }

            if (requestedLength > previewData.length) {
                requestedLength = previewData.length; // 最多只发送原始长度
            }

            sendBuffer = new byte[requestedLength];
            System.arraycopy(previewData, 0, sendBuffer, 0, requestedLength);
        }

        // True only when no bytes had been granted since init, so this is the first request and
        // the transfer starts. Later requests resume the paused chain.
        if (isFirstRequest) {
            startTime = System.currentTimeMillis();
            Log.e(TAG, "发送预览图数据:>> 开始时间：" + System.currentTimeMillis());

            if (isJieLiDevice()) {
                if (jlPreviewSender != null) {
                    jlPreviewSender.startTransfer(cropBitmap, new IAiDialJLPreviewSender.JLTransferListener() {
                        @Override
                        public void onTransferComplete() {
                            Log.e(TAG, "JL 预览图传输完成 → 通知 AiDialPreviewManager");
                            AiDialPreviewManager.getInstance().onJLPreviewTransferComplete();
                        }

                        @Override
                        public void onTransferFailed() {
                            if (listener != null) {
                                listener.onPreviewSendFailed();
                            }
                        }
                    });
                } else {
                    Log.e(TAG, "JL设备预览图传输未注入 IAiDialJLPreviewSender 实现");
                    if (listener != null) {
                        listener.onPreviewSendFailed();
                    }
                }
            } else {
                startSendData2Device();
            }
        } else {
            Log.e(TAG, "-onDataRequest-：" + requestLength + " ----> " + "更新长度 = " + sendBuffer.length);
            // Resumes the chain that paused at the end of the previous grant.
            sendNextData();
        }
    }

    public void onSendPreviewComplete() {

    }

    public void resetForSend(byte[] previewBytes, OnAiDialPreviewSendListener listener) {
        initSendData(previewBytes, listener);
    }

    /**
     * Holder idiom: the instance is created on the first getInstance call, and class
     * initialization makes that happen once.
     */
    private static final class ClassHolder {
        private static final AiPreviewDataSender INSTANCE = new AiPreviewDataSender();
    }

}

/*
 * Crops a picture file into three watch-face bitmaps, converts the preview bitmap into PAR data on
 * a background thread, and hands the result to AiPreviewDataSender for transfer to the watch.
 * sendAiDialPreview must run first, because it resets the stored bitmaps, the listener and the
 * finished flag that the later device callbacks read. The watch then pulls data through
 * onPreviewLengthGetACK and onContinueGetPreviewDataREQ, each answered after a 300 ms delay on the
 * main thread. The transfer ends through onPreviewDataReceiveComplete or, on the JieLi path,
 * onJLPreviewTransferComplete. All of this state lives in one process-wide instance.
 */
package com.evmero.protocol;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bluetrum.abpartool.ParTool;
import com.bluetrum.abpartool.utils.ImageUtils;
import com.evmero.protocol.customui.WatchUIType;
import com.evmero.protocol.listener.base.IBleWriteResponse;
import com.evmero.protocol.listener.data.OnAiDialPreviewSendListener;
import com.evmero.protocol.model.datas.AIDeviceConfigBean;
import com.evmero.protocol.model.enums.EWatchUIType;
import com.evmero.protocol.operate.AIFunctionOpt;
import com.evmero.protocol.shareprence.VpSpGetUtil;
import com.evmero.protocol.util.ChecksumHelper;
import com.evmero.protocol.util.ai.AiCropWatchFaceBitmap;
import com.evmero.protocol.util.ai.AiDialJLPreviewSenderImpl;
import com.evmero.protocol.util.ai.AiImageCropManager;
import com.evmero.protocol.util.ai.AiPreviewDataSender;
import com.evmero.protocol.util.ai.IAiDialJLPreviewSender;
import com.evmero.protocol.util.thread.HBThreadPools;
import com.evmero.protocol.util.thread.ThreadPoolsUtil;

import java.io.File;

public class AiDialPreviewManager {

    private static final String TAG = "-AiDialPreviewManager-";

    // 当前画布对应的手表屏幕类型，由调用方传入
    private EWatchUIType watchUIType;
    // AI 配置，由调用方传入或通过 AIFunctionOpt 获取
    private AIDeviceConfigBean aiDeviceConfig;

    //单例
    private AiDialPreviewManager() {
    }

    /**
     * Reset to false by each sendAiDialPreview call and set true by the first completion or
     * failure coming from the device callbacks, so a repeated end signal does not notify the
     * listener a second time.
     */
    private boolean sendFinished;

    /**
     * The JVM creates the instance once, when this first touches the holder class.
     */
    public static AiDialPreviewManager getInstance() {
        return SingletonHolder.instance;
    }

    private static abstract class SingletonHolder {
        private static final AiDialPreviewManager instance = new AiDialPreviewManager();
    }

    // 设置 AI 配置信息
    public void setAiDeviceConfig(AIDeviceConfigBean aiDeviceConfig) {
        this.aiDeviceConfig = aiDeviceConfig;
    }

    // 获取AI配置信息
    public AIDeviceConfigBean getAiDeviceConfig() {
        // A config given through the setter wins; otherwise the AIFunctionOpt config is read on
        // every call, so the result can still be null when neither exists.
        if (null != aiDeviceConfig) {
            return aiDeviceConfig;
        }
        return AIFunctionOpt.holder.getInstance().getDeviceConfig();
    }

    // 设置手表屏幕类型 (默认使用 RECT_JL_240_284)
    public void setWatchUIType(EWatchUIType watchUIType) {
        this.watchUIType = watchUIType;
    }

    // 获取手表屏幕类型
    public EWatchUIType getWatchUIType() {
        // Null means no type was set, so the default screen type applies.
        if (watchUIType == null) {
            return EWatchUIType.RECT_JL_240_284;
        }
        return watchUIType;
    }

    // 获取最终生成的三张表盘图
    AiCropWatchFaceBitmap aiBigWatchFace, aiScaleWatchFace, aiPreviewWatchFace;

    // 获取最终生成的大图 AiCropWatchFaceBitmap.bitmap
    public AiCropWatchFaceBitmap getAiBigWatchFace() {
        return aiBigWatchFace;
    }

    // 获取最终生成的缩略图 AiCropWatchFaceBitmap.bitmap
    public AiCropWatchFaceBitmap getAiScaleWatchFace() {
        return aiScaleWatchFace;
    }

    // 获取最终生成的预览图 AiCropWatchFaceBitmap.bitmap
    public AiCropWatchFaceBitmap getAiPreviewWatchFace() {
        return aiPreviewWatchFace;
    }

    private OnAiDialPreviewSendListener previewSendListener;

    // JieLi 预览图发送实现
    private IAiDialJLPreviewSender jlPreviewSender = new AiDialJLPreviewSenderImpl();

    public IAiDialJLPreviewSender getJlPreviewSender() {
        return jlPreviewSender;
    }

    // 设置 JieLi 预览图发送实现, 不设置则默认使用 AiDialJLPreviewSenderImpl
    public void setJlPreviewSender(IAiDialJLPreviewSender jlPreviewSender) {
        // Passing null restores the default implementation, so the field stays non-null.
        this.jlPreviewSender = (jlPreviewSender != null) ? jlPreviewSender : new AiDialJLPreviewSenderImpl();
    }

    /*
     * 裁剪图片并发送预览图给手表，需要有效的 AIDeviceConfigBean AI配置信息
     *
     * @param previewPath     待裁剪的图片路径
     * @param listener        发送结果回调
     */
    public void sendAiDialPreview(String previewPath, OnAiDialPreviewSendListener listener) {
        // These resets come before validation, so the getters no longer return bitmaps from an
        // earlier run and later device callbacks report to this listener.
        previewSendListener = listener;
        aiBigWatchFace = aiScaleWatchFace = aiPreviewWatchFace = null;
        sendFinished = false;
        AIDeviceConfigBean aiDeviceConfig = getAiDeviceConfig();

        // On any of these failures the listener is told synchronously, no crop starts and nothing
        // is reported to the watch.
        if (null == aiDeviceConfig || !aiDeviceConfig.isValid() || TextUtils.isEmpty(previewPath) || !new File(previewPath).exists()) {
            android.util.Log.e(TAG, "-sendAiDialPreview-: 参数不合法 或 配置为空 或 图片不存在 -> " + previewPath);
            if (listener != null) listener.onPreviewSendFailed();
            return;
        }
        EWatchUIType watchUIType = getWatchUIType();
        WatchUIType uiType = WatchUIType.getInstance(watchUIType);
        // WatchUIType.getInstance can give null for a screen type it has no layout for, which ends
        // the send as failed.
        if (uiType == null) {
            if (listener != null) listener.onPreviewSendFailed();
            return;
        }
        final boolean isP569X = isP569XWatchType(uiType);

        android.util.Log.e(TAG, "-sendAiDialPreview-: 图片路径 = " + previewPath + " ， 表盘类型 = " + watchUIType + " ， 配置信息 = " + aiDeviceConfig);

        // 按 WatchUIType 定义的尺寸裁剪出 3 张表盘图
        AiImageCropManager.getInstance().cropAiDrawImage2WatchFace(previewPath, uiType.getBigBitmapWidth(), uiType.getBigBitmapHeight(), uiType.isRoundScreen(), new AiImageCropManager.OnAiDrawImageCropListener() {
            @Override
            public void onAiWatchFaceCropFailed() {
                // A crop failure is reported to the watch with zero length and checksum before the
                // listener hears of it.
                reportGenerateResult(AIFunctionOpt.AIAppErrorCode.AI_DRAWING_FAILED_0x07, 0, 0, "AI图片裁剪失败");
                if (listener != null) listener.onPreviewSendFailed();
            }

            @Override
            public void onAiWatchFaceCropped(AiCropWatchFaceBitmap aiBigWatchFace, AiCropWatchFaceBitmap aiScaleWatchFace, AiCropWatchFaceBitmap aiPreviewWatchFace) {
                android.util.Log.e(TAG, "-sendAiDialPreview-: 裁剪成功 onAiWatchFaceCropped");
                AiDialPreviewManager.this.aiBigWatchFace = aiBigWatchFace;
                AiDialPreviewManager.this.aiScaleWatchFace = aiScaleWatchFace;
                AiDialPreviewManager.this.aiPreviewWatchFace = aiPreviewWatchFace;

                // 在后台将预览图转换为 PAR 数据后发送
                AiCropWatchFaceBitmap watchFaceBitmap = aiPreviewWatchFace;
                HBThreadPools.getInstance().executeWitSmartCall(
                        new ThreadPoolsUtil.SmartCall() {
                            // Written in doBackground and read in onDo, so it stays -1 when the
                            // conversion returns null.
                            int checksum = -1;

                            @Override
                            public byte[] doBackground() {
                                byte[] rawData = ImageUtils.getRawImageData(watchFaceBitmap.bitmap);
                                // isP569X is passed as both the fourth and the sixth rawToPar
                                // flag, with the fifth always false.
                                byte[] decodePreviewPar = ParTool.
                                        rawToPar(rawData, watchFaceBitmap.bitmap.getWidth(),
                                                watchFaceBitmap.bitmap.getHeight(), isP569X, false, isP569X);
                                if (null != decodePreviewPar)
                                    checksum = ChecksumHelper.instance.computeChecksum(decodePreviewPar);
                                return decodePreviewPar;
                            }

                            @Override
                            public void onDo(Object o) {
                                byte[] decodePreviewPar = (byte[]) o;

                                // A result of 20 bytes or fewer counts as a failed conversion: 20
                                // bytes ends in onPreviewSendFailed, 21 bytes is sent. Nothing is
                                // reported to the watch on this failure.
                                if (null != decodePreviewPar && decodePreviewPar.length > 20) {
                                    sendPreviewData(decodePreviewPar, checksum, watchFaceBitmap);
                                } else {
                                    if (listener != null) listener.onPreviewSendFailed();
                                }
                            }
                        }
                );
            }

        });
    }

    /**
     * The match goes by the simple class name of the WatchUIType subclass, so renaming that class
     * changes the flags given to rawToPar.
     */
    private boolean isP569XWatchType(WatchUIType watchUIType) {
        if (watchUIType == null) {
            return false;
        }
        return watchUIType.getClass().getSimpleName().contains("P569X");
    }

    /**
     * Without a stored context the device is treated as non-JieLi and the PAR path is used.
     */
    private boolean isJieLiDevice2() {
        Context context = VPOperateManager.mContext;
        if (context == null) {
            return false;
        }
        return VpSpGetUtil.getVpSpVariInstance(context).isJieLiDevice();
    }

    /**
     * Points the shared sender at the current listener, then picks a path: JieLi devices get the
     * cropped bitmap through the JL sender, while the others get the PAR bytes queued for the
     * watch to pull.
     */
    final void sendPreviewData(byte[] previewData, int dataChecksum, AiCropWatchFaceBitmap watchFaceBitmap) {
        AiPreviewDataSender dataSender = AiPreviewDataSender.getInstance();
        dataSender.listener = previewSendListener;

        if (isJieLiDevice2()) {
            // 1. 杰里设备需要 JL 预览图发送实现
            if (getJlPreviewSender() == null) {
                android.util.Log.e(TAG, "JL设备未注入 IAiDialJLPreviewSender，无法传输预览图");
                if (previewSendListener != null) previewSendListener.onPreviewSendFailed();
                return;
            }
            // 2. 初始化发送
            dataSender.jlPreviewSender = getJlPreviewSender();
            dataSender.initJlSendData(watchFaceBitmap, previewSendListener);
        } else {
            // 非杰里设备
            dataSender.initSendData(previewData, previewSendListener);
        }
        // Both paths report success with the PAR length and checksum, even when the JL path
        // transfers the bitmap. The sender is set up before this report goes out, so a data
        // request that follows it finds the data prepared.
        reportGenerateResult(AIFunctionOpt.AIAppErrorCode.SUCCESS, previewData.length, dataChecksum, "");
    }

    /**
     * The write response is ignored; the watch receives only the code, the length and the
     * checksum.
     */
    final void reportGenerateResult(AIFunctionOpt.AIAppErrorCode errorCode, int previewDataLen, int previewDataChecksum, String errorMessage) {
        android.util.Log.e(TAG, "-sendAiDialGenerateResult-: " + errorCode + "-" + errorMessage);
        VPOperateManager.getInstance().sendAIDialGenerateResult(new IBleWriteResponse() {
            @Override
            public void onResponse(int code) {
            }
        }, errorCode, previewDataLen, previewDataChecksum);
    }

    ////////////////////////////设备获取预览图////////////////////////////

    //回复设备预览图长度获取，并开始发送数据
    public void onPreviewLengthGetACK(int length) {
        android.util.Log.e(TAG, "-onPreviewLengthGetACK-: needGetPreviewLength = " + length);
        // The acknowledgement is sent first, and the data follows 300 ms later on the main thread
        // with the length the watch asked for.
        VPOperateManager.getInstance().sendPreviewLengthAck(new IBleWriteResponse() {
            @Override
            public void onResponse(int i) {
                //no op
            }
        }, AIFunctionOpt.AIAppErrorCode.SUCCESS);

        // 给设备丢数据
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            AiPreviewDataSender.getInstance().onDataRequest(length);
        }, 300);
    }

    //设备继续获取预览图数据
    public void onContinueGetPreviewDataREQ(int length) {
        android.util.Log.e(TAG, "-onContinueGetPreviewDataREQ-: needGetPreviewLength = " + length);

        // 给设备丢数据
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            AiPreviewDataSender.getInstance().onDataRequest(length);
        }, 300);
    }

    //预览图接收完成
    public void onPreviewDataReceiveComplete(AIFunctionOpt.AIDeviceErrorCode errorCode) {
        android.util.Log.e(TAG, "-onPreviewDataReceiveComplete-: errorCode = " + errorCode);
        // Any code other than SUCCESS goes back to the watch as FAILED.
        boolean received = errorCode == AIFunctionOpt.AIDeviceErrorCode.SUCCESS;
        VPOperateManager.getInstance().sendPreviewReceiveResult(new IBleWriteResponse() {
            @Override
            public void onResponse(int i) {
                //no op
            }
        }, received ? AIFunctionOpt.AIAppErrorCode.SUCCESS : AIFunctionOpt.AIAppErrorCode.FAILED);

        // The sender is finished before the listener is notified. Once notified, the listener
        // reads the three bitmaps kept from cropping. A device failure code ends the send as failed.
        AiPreviewDataSender.getInstance().onSendPreviewComplete();
        if (received) {
            notifySendComplete();
        } else if (previewSendListener != null && !sendFinished) {
            sendFinished = true;
            previewSendListener.onPreviewSendFailed();
        }
    }

    /**
     * Shared by both completion paths; the sendFinished check lets only the first of them call
     * onPreviewSendComplete.
     */
    private void notifySendComplete() {
        if (previewSendListener != null && !sendFinished) {
            sendFinished = true;
            previewSendListener.onPreviewSendComplete(aiBigWatchFace, aiScaleWatchFace, aiPreviewWatchFace);
        }
    }

    //JL 通道预览图传输完成
    public void onJLPreviewTransferComplete() {
        // JieLi transfers finish here rather than through onPreviewDataReceiveComplete, so
        // AiPreviewDataSender.onSendPreviewComplete is not called on this path.
        android.util.Log.e(TAG, "-onJLPreviewTransferComplete-: JL 通道预览图传输完成");
        notifySendComplete();
    }
}

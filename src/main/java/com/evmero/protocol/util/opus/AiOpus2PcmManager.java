/*
 * Decodes a file of Opus packets into raw 16-bit mono PCM on a background thread and reports the
 * result on the UI thread. A caller first calls init, which recreates the output file and opens a
 * buffered stream into it. It then calls decodeOpus, which reads the input in fixed-size packets,
 * decodes each with a native decoder at 16 kHz, and appends the samples as little-endian bytes.
 * The singleton keeps the paths, listener, output stream and success flag between the two calls.
 */
package com.evmero.protocol.util.opus;

import android.content.Context;
import android.util.Log;

import com.evmero.protocol.VPOperateManager;
import com.evmero.protocol.listener.data.OnOpusDecode2PcmListener;
import com.evmero.protocol.shareprence.VpSpGetUtil;
import com.evmero.protocol.util.thread.HBThreadPools;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

import vip.inode.demo.opusaudiodemo.utils.OpusUtils;

/*opus文件转pcm*/
public class AiOpus2PcmManager {
    private static final String TAG = "-AiOpus2PcmManager-";
    private String opusFilePath, pcmFilePath;
    public static final int DEFAULT_OPUS_CHANNEL = 1;
    public static final int DEFAULT_AUDIO_SAMPLE_RATE = 16000;
    public static final int BUFFER_LENGTH = 80;
    public static final int BITRATE = 32000;
    public static final int FRAME_SIZE = 80;
    OnOpusDecode2PcmListener decodeListener;
    /**
     * Opened by init and closed by decodeOpus once reading ends, which flushes the buffered bytes;
     * while it is null, decoded samples are not written.
     */
    private BufferedOutputStream pcmOutputStream = null;
    /**
     * Written on the worker thread and read inside the UI-thread callback posted by
     * notifyDecodeResult.
     */
    private boolean decodeSuccess = false;


    private AiOpus2PcmManager() {

    }

    /**
     * Reads pairs of bytes in the platform's native byte order; an odd trailing byte is dropped
     * because the output length is source.length / 2.
     */
    public static short[] byteArrayToShortArray(byte[] source) {
        short[] output = new short[source.length / 2];
        // 使用ByteBuffer来处理字节数组
        ByteBuffer byteBuffer = ByteBuffer.wrap(source);
        // 使用ShortBuffer来访问字节数组中的短整型数据
        ShortBuffer shortBuffer = byteBuffer.order(ByteOrder.nativeOrder()).asShortBuffer();
        // 将短整型数据放入output数组中
        shortBuffer.get(output);
        return output;
    }

    /**
     * Writes each sample low byte first, so 0x1234 becomes 0x34 then 0x12; this is the layout the
     * decoded PCM file is saved in.
     */
    public static byte[] shortArrayToByteArray(short[] shortArray) {
        byte[] byteArray = new byte[shortArray.length * 2];
        for (int i = 0; i < shortArray.length; i++) {
            byteArray[i * 2] = (byte) (shortArray[i] & 0xFF);
            byteArray[i * 2 + 1] = (byte) ((shortArray[i] >> 8) & 0xFF);
        }
        return byteArray;
    }

    private static final class InstanceHolder {
        private static final AiOpus2PcmManager INSTANCE = new AiOpus2PcmManager();
    }

    public static AiOpus2PcmManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private Context getContext() {
        return VPOperateManager.mContext;
    }

    private void closePcmOutputStream() {
        if (pcmOutputStream != null) {
            try {
                pcmOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            pcmOutputStream = null;
        }
    }

    /**
     * The posted task reads decodeSuccess when it runs, so the flag must be set before this call;
     * without a listener the result is dropped.
     */
    private void notifyDecodeResult() {
        if (decodeListener != null) {
            HBThreadPools.getInstance().postOnUIThread(() -> {
                if (decodeSuccess) {
                    decodeListener.onDecodeComplete(pcmFilePath);
                } else {
                    decodeListener.onDecodeFailed(pcmFilePath);
                }
            });
        }
    }

    public void decodeOpus() {
        HBThreadPools.getInstance().execute(() -> {
            Context context = getContext();
            if (context == null) {
                decodeSuccess = false;
                String failMsg = ": 解码失败, SDK 未初始化(VPOperateManager.mContext 为 null)";
                Log.e(TAG, failMsg);
                notifyDecodeResult();
                return;
            }
            boolean jlFlag = VpSpGetUtil.getVpSpVariInstance(context)
                    .isJieLiDevice();
            // JieLi devices are read in 40-byte packets, others in 80; each read is passed to the
            // decoder as one packet.
            int bufferLength = jlFlag ? (BUFFER_LENGTH / 2) : BUFFER_LENGTH;
            // Native decoder handle, released in the finally block whatever the outcome.
            long pointer = OpusUtils.Companion.getInstance().createDecoder(DEFAULT_AUDIO_SAMPLE_RATE, DEFAULT_OPUS_CHANNEL);
            FileInputStream in = null;
            BufferedInputStream bis = null;

            try {
                in = new FileInputStream(opusFilePath);
                bis = new BufferedInputStream(in);
                byte[] buffer;
                String msg = ": 解码异常";
                while (true) {
                    buffer = new byte[bufferLength];
                    // Only end of file counts as success; a read shorter than the buffer still
                    // passes the full array to the decoder.
                    if (bis.read(buffer,
                            0,
                            buffer.length) < 0) {
                        msg = ": 解码完成";
                        decodeSuccess = true;
                        break;
                    }
                    // Room for 320 samples, which is 20 ms at 16000 Hz mono; only the sampleCount
                    // samples the decoder reports are kept.
                    short[] pcm = new short[FRAME_SIZE * 4];
                    int sampleCount = OpusUtils.Companion.getInstance().decode(pointer, buffer, pcm);
                    // A decode error or an empty frame ends the loop with failure, and the bytes
                    // already written stay in the file.
                    if (sampleCount <= 0) {
                        decodeSuccess = false;
                        break;
                    }
                    short[] pcmRealData = new short[sampleCount];
                    System.arraycopy(pcm, 0, pcmRealData, 0, sampleCount);
                    if (pcmOutputStream != null) {
                        byte[] pcmByteData = shortArrayToByteArray(pcmRealData);
                        pcmOutputStream.write(pcmByteData);
                    }
                }
                // 写入文件前需将缓冲中的数据刷出
                if (pcmOutputStream != null) {
                    pcmOutputStream.close();
                    pcmOutputStream = null;
                }
                Log.e(TAG, msg);

                notifyDecodeResult();
            } catch (
                    Exception e) {
                e.printStackTrace();
                decodeSuccess = false;
                closePcmOutputStream();
                notifyDecodeResult();
            } finally {
                OpusUtils.Companion.getInstance().destroyDecoder(pointer);
                try {
                    // Closing the buffered stream also closes the file stream beneath it, so only
                    // one of them is closed.
                    if (bis != null) {
                        bis.close();
                    } else if (in != null) {
                        in.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Deletes any old output file and creates an empty one, creating missing parent directories
     * first; the stream opens in append mode but starts on an empty file. An IOException here is
     * rethrown unchecked to the caller.
     */
    public void init(String opusFilePath, String pcmFilePath,
                     OnOpusDecode2PcmListener listener) {
        this.decodeListener = listener;
        this.opusFilePath = opusFilePath;
        this.pcmFilePath = pcmFilePath;
        File pcmFile = new File(this.pcmFilePath);
        File fileParent = new File(pcmFile.getParent());
        if (!fileParent.exists()) {
            fileParent.mkdirs();
        }
        if (pcmFile.exists()) {
            pcmFile.delete();
        }
        decodeSuccess = false;
        try {
            pcmFile.createNewFile();
            FileOutputStream fileOutputStream = new FileOutputStream(pcmFile, true);
            pcmOutputStream = new BufferedOutputStream(fileOutputStream);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

}

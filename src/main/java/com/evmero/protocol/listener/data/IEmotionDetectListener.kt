package com.evmero.protocol.listener.data

import com.evmero.protocol.model.enums.EmotionDetectState

/**
 * 情绪测量监听接口
 */
interface IEmotionDetectListener {

    /**
     * 测量结束(正常 或 异常)
     */
    fun onDetectStop()

    /**
     * 测量过程中出现异常
     */
    fun onDetectFailed(detectState: EmotionDetectState?)

    /**
     * 实时更新测量结果
     */
    fun onEmotionDetect(progress: Int, emotion: Int)
}

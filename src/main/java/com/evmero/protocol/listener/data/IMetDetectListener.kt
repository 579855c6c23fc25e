package com.evmero.protocol.listener.data

import com.evmero.protocol.model.enums.MetDetectState

/**
 * 运动代谢值监听接口
 *
 */
interface IMetDetectListener {

    /**
     * 测量结束(正常 或 异常)
     */
    fun onDetectStop()

    /**
     * 测量过程中出现异常
     */
    fun onDetectFailed(detectState: MetDetectState?)

    /**
     * 实时更新测量结果
     */
    fun onMetDetect(progress: Int, met: Float)
}

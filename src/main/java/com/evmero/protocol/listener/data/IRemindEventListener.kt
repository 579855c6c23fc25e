package com.evmero.protocol.listener.data

import com.evmero.protocol.model.datas.RemindEvent
import java.util.ArrayList

/**
 * 提醒事件接口
 */
interface IRemindEventListener {

    /**
     * 提醒事件读取结果
     */
    fun onRemindEventRead(data: ArrayList<RemindEvent?>?)

    /**
     * 提醒事件上报
     */
    fun onRemindEventReport(data: ArrayList<RemindEvent?>?)
}

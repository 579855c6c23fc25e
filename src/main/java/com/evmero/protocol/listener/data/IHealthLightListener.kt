/*
 * Callbacks for the health light status: results of setting and reading it, each with a success
 * flag, plus status reports; status may be null.
 */
package com.evmero.protocol.listener.data

import com.evmero.protocol.model.enums.EHealthLightStatus

interface IHealthLightListener {

    /**
     * 健康灯光设置结果
     */
    fun onHealthLightStatusSetting(isSuccess: Boolean, status: EHealthLightStatus?)

    /**
     * 健康灯光读取结果
     */
    fun onHealthLightStatusRead(isSuccess: Boolean, status: EHealthLightStatus?)

    /**
     * 健康灯光上报
     */
    fun onHealthLightStatusReport(status: EHealthLightStatus?)
}

/*
 * Stores each non-null sport summary in the shared todaySport holder; a null report keeps the
 * previous value instead of clearing it.
 */
package com.vellenex.app.ble.evmero

import com.evmero.protocol.listener.data.ISportDataListener
import com.evmero.protocol.model.datas.SportData
import kotlin.jvm.internal.Ref

/** 今日运动汇总监听：收到非空数据即缓存到 todaySport。 */
internal class TodaySportListener(private val todaySport: Ref.ObjectRef<SportData?>) : ISportDataListener {

    override fun onSportDataChange(sportData: SportData?) {
        if (sportData != null) todaySport.element = sportData
    }
}

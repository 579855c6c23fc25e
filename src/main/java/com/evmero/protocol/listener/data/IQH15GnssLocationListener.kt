/*
 * Callback contract for QH15 location reports tagged by EQH15SPType; the location model may be
 * null, so implementations must handle that case.
 */
package com.evmero.protocol.listener.data

import com.evmero.protocol.listener.base.IListener
import com.evmero.protocol.model.datas.QH15SecurityProtectionModel
import com.evmero.protocol.model.enums.EQH15SPType

interface IQH15GnssLocationListener : IListener {

     fun onQH15GnssLocation(type: EQH15SPType,gnssLocationData: QH15SecurityProtectionModel?)
}

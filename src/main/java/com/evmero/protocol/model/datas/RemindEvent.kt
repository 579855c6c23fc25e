/*
 * Reminder event record holding a timestamp, a sport status and an attitude value.
 */
package com.evmero.protocol.model.datas

import com.evmero.protocol.model.enums.ERemindEvent
import com.evmero.protocol.model.enums.ESportStatus

data class RemindEvent(
    val remindEvent: ERemindEvent,
    val timestamp: Long,
    val sportStatus: ESportStatus,
    val attitude: Int
) {
    /**
     * Declared in the body, so equals, hashCode, toString and copy ignore it.
     */
    var version = 1
}

// Stand-in for the Evmero ring SDK (com.evmero.protocol), written from the app's calls; not the vendor's code.
package com.evmero.protocol.model.datas

import com.evmero.protocol.model.enums.HealthRemindType

/** One health reminder as the device stores it: its type, active window, interval and switch. */
data class HealthRemind(
    val remindType: HealthRemindType,
    val startTime: TimeData?,
    val endTime: TimeData?,
    val interval: Int,
    val open: Boolean,
) {
    /** The reminder's switch, as the reading side names it. */
    val status: Boolean get() = open
}

/*
 * Callback contract for YM23Pro wear reports: one method receives each report's data, and two
 * others receive the status returned after opening or closing reporting.
 */
package com.evmero.protocol.listener.data

import com.evmero.protocol.listener.base.IListener
import com.evmero.protocol.model.datas.YM23ProWearReportData
import com.evmero.protocol.model.enums.EYM23ProOptStatus

interface IYM23ProWearReportListener : IListener {

    fun onYM23ProWearReport(wearReportData: YM23ProWearReportData)

    fun onYM23ProWearReportOpenResult(status: EYM23ProOptStatus)

    fun onYM23ProWearReportCloseResult(status: EYM23ProOptStatus)
}

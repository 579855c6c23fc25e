/*
 * Lists two prescription sources, and each one carries a fixed label string.
 */
package com.vellenex.app.data.mock

enum class RxSource(val label: String) { InternalElectronic("本机构电子"), ExternalPaper("外部纸质影印") }

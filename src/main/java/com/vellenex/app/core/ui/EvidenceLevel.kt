package com.vellenex.app.core.ui

/** 证据等级：A 实测 / B 参考 / C 趋势 / D 无据 */
enum class EvidenceLevel(val label: String) { A("A 实测"), B("B 参考"), C("C 趋势"), D("D 无据"), UNKNOWN("?") }

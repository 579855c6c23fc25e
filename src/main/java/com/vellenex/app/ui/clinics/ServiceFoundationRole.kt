package com.vellenex.app.ui.clinics

/** 服务与基础地基(cond-501)的关系角色,用于服务选择器排序与基础状态芯片。 */
internal enum class ServiceFoundationRole {
    /**
     * Wins over Disease even when other refs are present.
     */
    Foundation,   // diseaseRefs 含 cond-501(基础支持入口)→ 显示"基础支持"
    Neutral,      // 无 diseaseRefs 的通用支持 → 无芯片
    Disease,      // 有 diseaseRefs 的专科 → 显示基础状态芯片;见 serviceFoundationChipOf
}

package com.vellenex.app.domain.theory

/**
 * The roles of the system model. A role is a lens over the same
 * pipeline, never a different system.
 */
enum class SteadyRole(val label: String) {
    /**
     * Declaration order fixes ordinal and entries order. `label` is the display text.
     */
    User("用户"),
    Family("家属"),
    Doctor("医生"),
    Pharmacist("药师"),
    Service("服务人员"),
    PlatformAdmin("平台管理员"),
    Auditor("审计"),
}

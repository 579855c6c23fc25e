/*
 * Builds a fixed two-entry list of hardware carriers, where the subtitle and availability of the
 * ring entry depend on whether a ring or band is bound. Each Carrier derives its badge and its
 * measure and collection flags from availability alone. The terminal list and the id lookup both
 * call portfolio again, so no state is kept between calls.
 */
package com.vellenex.app.domain.care

import com.vellenex.app.data.model.Domain
import com.vellenex.app.data.model.Layer

/**
 * 硬件承载方注册表：各终端的可用性、路由去向与感知供给摘要。
 */
object HardwareCarriers {
    /**
     * Only Bindable and Bound enable the measure CTA and collection; DoctorSide and Rd carriers
     * are shown but not actionable.
     */
    enum class Availability { Bindable, Bound, DoctorSide, Rd }

    data class Carrier(
        val id: String,
        val title: String,
        val subtitle: String,
        val availability: Availability,
        val routeHint: RouteHint,
        /** 感知通道说明。 */
        val awarenessRole: String = "",
        /** 感知供给摘要。 */
        val supplySummary: String = "",
        /** 覆盖的测量层（界面标记）。 */
        val suppliesLayers: List<Layer> = emptyList(),
        /** 覆盖的 Domain 摘要。 */
        val suppliesDomains: List<Domain> = emptyList(),
    ) {
        /**
         * The when covers every Availability value, so adding an enum value means adding a label
         * branch here.
         */
        val badge: String
            get() = when (availability) {
                Availability.Bound -> "已接入"
                Availability.Bindable -> "可绑定"
                Availability.DoctorSide -> "医生端"
                Availability.Rd -> "研发中"
            }
        /** 测量 CTA · 仅已绑定/可绑定设备。 */
        val allowsMeasureCta: Boolean
            get() = availability == Availability.Bindable || availability == Availability.Bound
        /** 可采集 · 与测量 CTA 同口径。 */
        val allowsCollection: Boolean
            get() = allowsMeasureCta
    }

    /**
     * Of the entries built below, the ring routes to Devices and the EEG mask to About; Records
     * and Clinical are not used by them.
     */
    enum class RouteHint {
        Devices,
        About,
        Records,
        Clinical,
    }

    /**
     * @param hasBoundRingOrBand 是否已绑定戒指/手环。
     */
    fun portfolio(hasBoundRingOrBand: Boolean): List<Carrier> = listOf(
        Carrier(
            id = "ring_band",
            title = "心电戒指 V80",
            subtitle = if (hasBoundRingOrBand) "已绑定 · 多病种 B 域持续证据端口" else "量产主入口 · 绑定后驱动慢病稳态管理循环",
            availability = if (hasBoundRingOrBand) Availability.Bound else Availability.Bindable,
            routeHint = RouteHint.Devices,
            awarenessRole = "全天候觉察主终端",
            supplySummary = "藏神 · B 域 · 睡眠稳态基座",
            suppliesLayers = listOf(Layer.Cangshen),
            suppliesDomains = listOf(Domain.B, Domain.E),
        ),
        Carrier(
            id = "eeg_mask",
            title = "脑电眼罩",
            subtitle = "睡眠与脑电观察 · 研发预留",
            availability = Availability.Rd,
            routeHint = RouteHint.About,
            awarenessRole = "深度觉察（研发预留）",
            supplySummary = "轴神关联（待验证）· H 域",
            suppliesLayers = listOf(Layer.Zhoushen),
            suppliesDomains = listOf(Domain.H, Domain.B),
        ),
    )

    /** 觉察终端列表 · 与 portfolio 同源。 */
    fun awarenessTerminals(hasBoundRingOrBand: Boolean): List<Carrier> = portfolio(hasBoundRingOrBand)

    /**
     * Returns null for an unknown id. With the default false, of("ring_band") yields a Bindable
     * carrier, so callers must pass the real binding state to get Bound.
     */
    fun of(id: String, hasBoundRingOrBand: Boolean = false): Carrier? =
        portfolio(hasBoundRingOrBand).firstOrNull { it.id == id }
}

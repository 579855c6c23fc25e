/*
 * Classifies clinic services by their disease references, orders them for the service picker, and
 * picks a chip label and tone for each role. Both rankedServices and serviceFoundationChipOf start
 * from serviceFoundationRoleOf. The Disease chip also reads the shared
 * SleepFoundationRegistry.status on each call.
 */
package com.vellenex.app.ui.clinics

import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.tcm.ClinicService
import com.vellenex.app.domain.theory.SleepFoundationRegistry
import com.vellenex.app.domain.theory.SleepFoundationRegistry.FoundationStatus
import java.util.Locale

/** 服务选择器排序:基础支持在前、通用居中、疾病靶点在后。
 *  同组内保持原序(stable sort)。 */
internal val SERVICE_FOUNDATION_RANK: Map<ServiceFoundationRole, Int> = mapOf(
    ServiceFoundationRole.Foundation to 0,
    ServiceFoundationRole.Neutral to 1,
    ServiceFoundationRole.Disease to 2,
)

/**
 * The cond-501 check runs first, so a service listing cond-501 together with other conditions is
 * still Foundation.
 */
internal fun serviceFoundationRoleOf(service: ClinicService): ServiceFoundationRole = when {
    "cond-501" in service.diseaseRefs -> ServiceFoundationRole.Foundation
    service.diseaseRefs.isNotEmpty() -> ServiceFoundationRole.Disease
    else -> ServiceFoundationRole.Neutral
}

/**
 * Ties keep their input order. For example, [Disease A, Neutral B, Foundation C] becomes [C, B,
 * A].
 */
internal fun rankedServices(services: List<ClinicService>): List<ClinicService> =
    services.sortedBy { SERVICE_FOUNDATION_RANK[serviceFoundationRoleOf(it)] ?: 1 }

/** Disease 角色服务的基础状态芯片;Foundation 角色统一"基础支持";Neutral 无芯片。 */
internal fun serviceFoundationChipOf(role: ServiceFoundationRole): Pair<String, FsTone>? = when (role) {
    ServiceFoundationRole.Foundation -> "基础支持" to FsTone.Jade
    // The chip follows whatever registry status is current when this is called.
    ServiceFoundationRole.Disease -> when (SleepFoundationRegistry.status) {
        FoundationStatus.Red -> "基础优先 · 先处理基础并转专业评估" to FsTone.Risk
        FoundationStatus.Yellow -> "基础健康未稳定 · 先咨询专业" to FsTone.Gold
        FoundationStatus.Green -> "可并行 · 专业评估后预约" to FsTone.Jade
        FoundationStatus.Unknown -> "待评估 · 先咨询专业" to FsTone.Neutral
    }
    ServiceFoundationRole.Neutral -> null
}

/** 分为单位的金额转为"¥"标签;整元不带小数,否则保留两位小数。 */
fun fenLabel(fen: Int): String =
    if (fen % 100 == 0) "¥${fen / 100}" else "¥${String.format(Locale.US, "%.2f", fen / 100.0)}"

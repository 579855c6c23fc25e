/*
 * Turns sleep-foundation registry values into tones and Chinese labels for display, and gates
 * disease pathways on the foundation status. Status tone and escalation text share one tone per
 * status, so the two mappings must change together. Pathway keys resolve to "cond-" IDs, and a
 * null or unknown key falls back to "cond-501". The blocking check reads
 * SleepFoundationRegistry.status by default. For example, "glucose" becomes "cond-502", which is
 * blocked under Red, while a null key becomes "cond-501", which is never blocked.
 */
package com.vellenex.app.ui.prescriptions

import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.domain.theory.SleepFoundationRegistry

/**
 * SleepFoundationUi — 节律/昼夜恢复基础 展示层辅助（Presentation Helpers）
 *
 * 职责：
 *  - FoundationStatus → FsTone 映射。
 *  - DependencyLevel → 展示徽章色（不携带业务语义）。
 *  - FoundationSource → 中文标签。
 *  - 4 档状态 → 就医上升层级与展示。
 *  - 接入节点：疾病路径 → 节律基础；红灯 → 就医上升层级（不替代临床判断）。
 */

// ─────────────────────────────────────────────────────────────────────────────
// 状态 → 色调（FsTone 语义）
// ─────────────────────────────────────────────────────────────────────────────

fun foundationStatusTone(status: SleepFoundationRegistry.FoundationStatus): FsTone = when (status) {
    // Each of the four statuses gets its own tone, and the when has no else branch, so a new
    // status will not compile until it is given a tone here.
    SleepFoundationRegistry.FoundationStatus.Green   -> FsTone.Jade       // 节律/恢复基础达标
    SleepFoundationRegistry.FoundationStatus.Yellow  -> FsTone.Gold       // 观察期，暂缓加量
    SleepFoundationRegistry.FoundationStatus.Red     -> FsTone.Risk       // 触发就医阈值
    SleepFoundationRegistry.FoundationStatus.Unknown -> FsTone.Neutral    // 数据不足，待评估
}

// ─────────────────────────────────────────────────────────────────────────────
// DependencyLevel / FoundationSource 展示映射
// ─────────────────────────────────────────────────────────────────────────────

fun foundationDependencyTone(level: SleepFoundationRegistry.DependencyLevel): FsTone = when (level) {
    // High dependency reuses Gold, the same tone as a Yellow status, so a badge's colour alone
    // does not tell the two apart.
    SleepFoundationRegistry.DependencyLevel.High   -> FsTone.Gold
    SleepFoundationRegistry.DependencyLevel.Medium -> FsTone.Info
    SleepFoundationRegistry.DependencyLevel.Low    -> FsTone.Neutral
}

fun foundationSourceLabel(source: SleepFoundationRegistry.FoundationSource): String = when (source) {
    // Labels are fixed Chinese strings shown as they are, and Mixed is the only source whose label
    // names a combination.
    SleepFoundationRegistry.FoundationSource.Device       -> "设备"
    SleepFoundationRegistry.FoundationSource.SelfReported -> "自报"
    SleepFoundationRegistry.FoundationSource.Professional -> "专业"
    SleepFoundationRegistry.FoundationSource.Mixed        -> "设备+自报"
}

// ─────────────────────────────────────────────────────────────────────────────
// 就医/分级上升层级
// ─────────────────────────────────────────────────────────────────────────────

/** 状态 → 上升层级文案 + 色调（展示用，不重算） */
fun foundationEscalation(status: SleepFoundationRegistry.FoundationStatus): Pair<String, FsTone> = when (status) {
    // Every tone in this mapping matches foundationStatusTone for the same status, so a status
    // chip and its escalation text always show the same colour.
    SleepFoundationRegistry.FoundationStatus.Green -> "节律/恢复基础达标，可按路径讨论疾病特异加量（不等于疾病已好转）。" to FsTone.Jade
    SleepFoundationRegistry.FoundationStatus.Yellow -> "节律/恢复基础仍在观察期，暂缓疾病特异加量；先完成基础任务与低负担动作。" to FsTone.Gold
    SleepFoundationRegistry.FoundationStatus.Red -> "节律/恢复基础触发就医阈值，加量暂停，优先专业评估。" to FsTone.Risk
    // Like the others, this text is for display only, and nothing here stops a dose increase from
    // being generated.
    SleepFoundationRegistry.FoundationStatus.Unknown -> "节律/恢复基础资料不足，待评估；不生成疾病加量。" to FsTone.Neutral
}

// ─────────────────────────────────────────────────────────────────────────────
// 疾病路径接入
// ─────────────────────────────────────────────────────────────────────────────

/**
 * pathwayKey → 病理路径 ID。
 * 已是 "cond-" 前缀的 ID 原样返回。
 */
fun foundationPathwayIdOf(pathwayKey: String?): String = when (pathwayKey) {
    "glucose" -> "cond-502"          // 糖代谢异常
    "uric_acid" -> "cond-503"        // 痛风 / 尿酸异常
    "hypertension" -> "cond-504"     // 高血压
    else -> if (pathwayKey?.startsWith("cond-") == true) pathwayKey else {
        // 默认落在节律基础路径
        "cond-501"
    }
}

/**
 * 判断某疾病路径是否被节律/恢复基础门控阻断。
 *
 * 节律基础状态为 Red 时，除节律基础路径（cond-501）本身外的疾病路径均停止疾病特异加量。
 */
fun foundationBlocksDiseasePathway(
    pathwayId: String,
    status: SleepFoundationRegistry.FoundationStatus = SleepFoundationRegistry.status,
): Boolean {
    // 节律基础路径本身不被阻断；其它路径在节律基础为 Red 时阻断。
    return pathwayId != "cond-501" &&
        status == SleepFoundationRegistry.FoundationStatus.Red
}

/**
 * 激活色调字符串 → FsTone；未识别时为 Neutral。
 */
private fun activationTone(tone: String): FsTone = when (tone) {
    "red" -> FsTone.Risk
    "blue" -> FsTone.Info
    "gold" -> FsTone.Gold
    "jade" -> FsTone.Jade
    else -> FsTone.Neutral
}

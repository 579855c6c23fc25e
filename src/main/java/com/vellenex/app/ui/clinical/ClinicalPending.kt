/*
 * Builds a read-only to-do list from consult encounters and prescriptions, with one item for each
 * pending clinical step. Encounters are scanned first and then each prescription, so items keep
 * that order. One prescription can add up to three items: source verification, a returned review,
 * and unfinished dispensing. Deadlines come from slaOf, and only encounters and verification items
 * get one.
 */
package com.vellenex.app.ui.clinical

import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.mock.ClinicalEncounter
import com.vellenex.app.data.mock.ConsultStatus
import com.vellenex.app.data.mock.Eligibility
import com.vellenex.app.data.mock.PharmacyReviewStatus
import com.vellenex.app.data.mock.Prescription
import com.vellenex.app.data.mock.RxSource
import com.vellenex.app.data.mock.VerificationStatus
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

/**
 * 诊疗待办：把问诊 / 外部处方 / 药师 / 调药 4 节点聚成同一清单。
 * 纯前端派生，只读入参。SLA 见 slaOf。
 */

private val TIME_FMT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")

/** submitted/issuedAt + [hours] 小时 = SLA 截止；超过当前时间即 overdue（时间可解析时才计算，否则返回 null）。 */
private fun slaOf(raw: String?, hours: Long = 24): Pair<String, Boolean>? {
    // Null or unparsable input yields null, which callers turn into no deadline text and an
    // overdue flag of false.
    val t = runCatching { LocalDateTime.parse(raw, TIME_FMT) }.getOrNull() ?: return null
    val due = t.plusHours(hours)
    // Overdue is judged against the clock at call time. For example, a 09:30 submission with the
    // default 24 hours is due at 09:30 the next day and counts as overdue after that.
    return due.format(DateTimeFormatter.ofPattern("MM-dd HH:mm")) to LocalDateTime.now().isAfter(due)
}

/**
 * A null note falls back to the default reason. Otherwise the fixed leading label is stripped and
 * only the text before the first full-width semicolon is kept.
 */
private fun reviewReason(note: String?): String =
    note?.removePrefix("退回理由：")?.substringBefore("；") ?: "剂量疑问"

fun collectClinicalPending(
    encounters: List<ClinicalEncounter>,
    prescriptions: List<Prescription>,
): List<ClinicalPendingItem> = buildList {
    // 问诊节点：仅适宜性待定且已提交的问诊。
    encounters.filter { it.eligibility == Eligibility.Pending && it.status == ConsultStatus.Submitted }.forEach {
        val sla = slaOf(it.submittedAt)
        add(ClinicalPendingItem(it.id, "互联网复诊 · 适宜性判断",
            "资料已提交，等待医师判断是否适合线上复诊（判断前不展示接诊中）",
            "接诊医师（合作医疗机构）", "无需重复提交；超出值班时段未处理可在工单升级，或联系健康管理师协助",
            FsTone.Gold, sla?.let { "建议 ${it.first} 前完成适宜性判断" }, sla?.second ?: false,
            "app/clinical/consult"))
    }
    prescriptions.forEach { rx ->
        if (rx.source == RxSource.ExternalPaper && rx.verificationStatus == VerificationStatus.Pending) {
            val sla = slaOf(rx.issuedAt)
            add(ClinicalPendingItem(rx.id, "外部处方 · 来源核验",
                "仅保存影印件图片：患者 / 真实性 / 复用状态未确认，不能进入正式服务",
                "药师 + 来源核验", "完成三项核验后进入药师审方；核验未返回结果时进入核查，不按成功处理",
                FsTone.Gold,
                sla?.let { "建议 ${it.first} 前完成三项核验" }, sla?.second ?: false, "app/clinical/rx"))
        }
        // This is checked independently of the verification branch, so the same prescription can
        // yield several items.
        if (rx.pharmacyReviewStatus == PharmacyReviewStatus.Returned) {
            add(ClinicalPendingItem(rx.id, "处方审方",
                "药师退回：${reviewReason(rx.reviewNote)}", "开方医师（合作医疗机构）",
                "等待医师重新确认或重新开具；用户无需重复提交病历",
                FsTone.Risk, null, false, "app/clinical/rx"))
        }
        // An item shows only while some locked doses are still undispensed: locked 3 and dispensed
        // 1 gives an item, while 3 and 3 gives none.
        if (rx.pharmacyReviewStatus == PharmacyReviewStatus.Approved && rx.allocation.locked > rx.allocation.dispensed) {
            add(ClinicalPendingItem(rx.id, "药品服务 · 调配",
                "审方通过，调配中（已锁定 ${rx.allocation.locked} 剂，已调配 ${rx.allocation.dispensed} 剂）",
                "调剂员 / 复核药师（合作药房）", "无需用户操作；进度见「药品服务」页", FsTone.Gold,
                null, false, "app/clinical/pharmacy"))
        }
    }
}

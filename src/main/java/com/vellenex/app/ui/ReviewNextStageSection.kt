/*
 * Renders the review card's next-stage step: a set of option chips, a detail box for the chosen
 * option, and buttons that record the choice through JourneyStore and then show a toast, navigate
 * or drive a plan change. The caller owns the selection: this code reads `selected` and reports
 * taps through `onSelect`, so each change arrives as a recomposition. The "adjust" option opens a
 * plan-change panel whose controls follow `change.status` through candidate, review, approval or
 * rejection, and acceptance. Other options record an intent and route to another module. The two
 * private helpers at the end call `JourneyStore.reviewPlanChange` directly to produce an approval
 * or a rejection.
 */
package com.vellenex.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsButtonGold
import com.vellenex.app.core.ui.FsButtonPrimary
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.journey.JourneyStore
import com.vellenex.app.data.journey.PlanChange
import com.vellenex.app.data.journey.PlanChangeStatus
import com.vellenex.app.data.journey.ReviewStats
import kotlin.math.roundToInt

/**
 * Static prompt styled like the other 45% alpha section labels.
 */
internal val nextStageChooseLabel: @Composable () -> Unit = {
    Text(
        "选择一个方向",
        style = FsTheme.type.captionXs,
        color = FsTheme.colors.inkA(0.45f)
    )
}

/**
 * `selected` is the key of the chosen option, or null when none is chosen. `change` is the current
 * plan change for this subject and pathway, or null. `onNavigateModule` receives route strings
 * such as "app/tasks". `onOpenClinical` opens the medical branch. `toast` shows one-line feedback.
 * `stats` only feeds the rationale line in the adjust panel.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun ReviewNextStageSection(
    selected: String?,
    onSelect: (String?) -> Unit,
    stats: ReviewStats,
    pathway: String,
    subjectId: String,
    change: PlanChange?,
    onNavigateModule: (String) -> Unit,
    onOpenClinical: () -> Unit,
    toast: (String) -> Unit,
) {
    // With nothing selected, the card holds only the chips and the closing disclaimer. Once an
    // option is chosen, it also shows the detail box and that option's buttons.
    FsSectionCard(title = "下一阶段", eyebrow = "NEXT ACTION") {
        // One chip per next-stage option; tapping the selected chip again clears the selection.
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            maxItemsInEachRow = 3,
        ) {
            // Each `nextOptions` entry is read as a triple: `first` is the stable key compared
            // with `selected` and passed to JourneyStore, `second` is the visible label, and
            // `third` is the hint shown in the detail box. With `maxItemsInEachRow = 3`, seven
            // options would wrap as rows of 3, 3 and 1.
            nextOptions.forEach { opt ->
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(FsTheme.shape.chip))
                        .background(if (selected == opt.first) FsTheme.colors.brandSoft else FsTheme.colors.card)
                        .border(
                            1.dp,
                            if (selected == opt.first) FsTheme.colors.brand else FsTheme.colors.inkA(0.1f),
                            RoundedCornerShape(FsTheme.shape.chip),
                        )
                        .clickable {
                            // This toggles. Tapping the chip that is already selected sends null,
                            // and tapping any other chip sends its key. The highlight therefore
                            // moves only after the caller updates `selected`.
                            onSelect(if (selected == opt.first) null else opt.first)
                            // The referral notice fires on every tap of that chip, including the
                            // tap that clears it.
                            if (opt.first == "referral") toast("复诊/转实体由合作医疗机构判断适宜性；记录意向后将转实体就诊路线。")
                        }
                        .padding(horizontal = 12.dp, vertical = 8.dp),
                ) {
                    // Brand colour marks the selected chip's text, matching its background and
                    // border. Unselected chips use muted ink.
                    Text(
                        opt.second,
                        style = FsTheme.type.captionXs,
                        color = if (selected == opt.first) FsTheme.colors.brand else FsTheme.colors.inkA(0.65f),
                    )
                }
            }
        }

        if (selected != null) {
            // `selected` must match a key in `nextOptions`. If it does not, `firstOrNull` returns
            // null and the `!!` throws during composition.
            val opt = nextOptions.firstOrNull { it.first == selected }!!
            Spacer(Modifier.height(8.dp))
            // Selected option's label and hint, shown above the confirm CTA.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(FsTheme.shape.card))
                    .background(FsTheme.colors.cardAlt)
                    .padding(FsTheme.space.md),
            ) {
                // The semibold label repeats the chip text, and the `third` field below it gives
                // the explanatory hint.
                Text(
                    opt.second,
                    style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
                    color = FsTheme.colors.brandDark,
                )
                // This is the hint text from the option's third field, in muted ink.
                Text(
                    opt.third,
                    style = FsTheme.type.captionXs,
                    color = FsTheme.colors.inkA(0.65f),
                )
            }

            // Confirm for every option except "adjust": records the intent, then routes or
            // acts per option. "adjust" uses the plan-change panel below instead.
            val confirmLabel = when (opt.first) {
                "referral" -> "生成转诊意愿 · 前往"
                "supplement" -> "去补资料"
                "maintain" -> "确认维持 · 顺延观察期"
                "pause" -> "确认暂停并顺延"
                "simplify" -> "生成减量候选 · 提交审核"
                else -> "结束本阶段 · 查看总结"
            }
            // Referral also takes this path, so its primary button navigates to "app/referral"
            // while the referral branch further down offers a separate button that calls
            // `onOpenClinical`.
            if (opt.first != "adjust") {
                Spacer(Modifier.height(8.dp))
                // The intent is recorded before any toast or navigation. This way the record
                // exists even if navigation leaves the screen. The lambda captures `opt` from this
                // composition.
                val recordAndRoute = {
                    JourneyStore.recordReviewIntent(subjectId, pathway, opt.first, opt.second)
                    when (opt.first) {
                        "maintain" -> toast("已确认维持：观察期顺延，到期不直接宣告目标达成")
                        "pause" -> toast("已确认暂停：阶段顺延，恢复后继续原方案")
                        "simplify" -> {
                            // Creates a reduced plan change and submits it for professional review.
                            val c = JourneyStore.createPlanChange(
                                subjectId, pathway,
                                items = listOf("仅保留最关键动作，其余可选项暂停但保留记录", "每日必做按当前阶段上限减量，不新增条目"),
                                reason = "复盘后按低负担方向减量",
                            )
                            // The toast uses the version that `createPlanChange` returned, not a
                            // predicted one.
                            JourneyStore.submitPlanChange(c.id)
                            toast("已提交减量候选 v${c.version}，等待专业人员审核")
                        }
                        "referral" -> onNavigateModule("app/referral")
                        "supplement" -> onNavigateModule("app/onboarding")
                        else -> {
                            // This branch covers "end" and any key not listed above. "adjust"
                            // never reaches it, because this block only runs when the option is
                            // not "adjust".
                            toast("已结束本阶段：总结已保存到「我的记录」")
                            onNavigateModule("app/records")
                        }
                    }
                }
                // The label comes from `confirmLabel`, whose else branch gives the end-of-stage
                // text for any unlisted key.
                FsButtonPrimary(
                    label = confirmLabel,
                    onClick = recordAndRoute,
                    modifier = Modifier.fillMaxWidth(),
                )
            }

            // adjust: plan-change panel with status, items, rationale and lifecycle controls.
            if (selected == "adjust") {
                // The panel reads only `change` and `stats`. Every state transition goes through
                // JourneyStore, and the new status arrives back through the `change` parameter.
                Spacer(Modifier.height(8.dp))
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(FsTheme.shape.card))
                        .background(FsTheme.colors.goldSoft.copy(alpha = 0.6f))
                        .border(1.dp, FsTheme.colors.gold.copy(alpha = 0.4f), RoundedCornerShape(FsTheme.shape.card))
                        .padding(FsTheme.space.md),
                ) {
                    // The header holds a warning icon, the version title, which takes all spare
                    // width through `weight(1f)`, and a status chip pinned to the right when a
                    // change exists.
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(
                            Icons.Default.Warning,
                            contentDescription = null,
                            tint = FsTheme.colors.goldDeep,
                            modifier = Modifier.size(16.dp),
                        )
                        Spacer(Modifier.width(8.dp))
                        Text(
                            "调整方案 · v${change?.version ?: 1}",
                            style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.Medium),
                            color = FsTheme.colors.goldDeep,
                            modifier = Modifier.weight(1f),
                        )
                        // The tone mapping is: Approved and Accepted use Jade, Rejected uses Risk,
                        // Superseded uses Neutral, and every other status, such as Candidate or
                        // UnderReview, falls to Gold.
                        if (change != null) FsStatusChip(
                            change.status.label,
                            when (change.status) {
                                PlanChangeStatus.Approved, PlanChangeStatus.Accepted -> FsTone.Jade
                                PlanChangeStatus.Rejected -> FsTone.Risk
                                PlanChangeStatus.Superseded -> FsTone.Neutral
                                else -> FsTone.Gold
                            },
                        )
                    }
                    Spacer(Modifier.height(8.dp))
                    // A null change and a change with an empty item list both produce the single
                    // placeholder bullet. Otherwise each item becomes its own "• " line.
                    val items = change?.items ?: emptyList()
                    Text(
                        items.takeIf { it.isNotEmpty() }?.joinToString("\n") { "• $it" }
                            ?: "• 本窗口暂无已提交的调整条目；如需增减任务，请选择「调整方案」并等待你与专业人员确认同一版本。",
                        style = FsTheme.type.captionXs,
                        color = FsTheme.colors.inkA(0.65f),
                    )
                    Spacer(Modifier.height(4.dp))
                    // `executionRate` is scaled by 100 and rounded, so 0.836 shows as 84%. The
                    // required count reads as done/total, for example 5/7.
                    Text(
                        "依据：本窗口执行率 ${(stats.executionRate * 100).roundToInt()}%，必做完成 ${stats.requiredDone}/${stats.requiredTotal}；待补项与执行数据只用于判断是否调整，不构成购买建议。",
                        style = FsTheme.type.captionXs,
                        color = FsTheme.colors.inkA(0.45f),
                    )
                    Spacer(Modifier.height(8.dp))
                    // This is a fixed rule notice and is always shown, whatever the status.
                    Text(
                        "调整候选需你与专业人员确认同一版本后才生效；审核通过后仍需你接受，旧版本保留只读；新商品如涉及购买会单独交易。",
                        style = FsTheme.type.captionXs,
                        color = FsTheme.colors.goldDeep,
                    )
                    // The note is shown only when it has non-blank text. It turns risk-coloured
                    // only when the change is Rejected.
                    val reviewNote = change?.reviewNote
                    if (!reviewNote.isNullOrBlank()) {
                        Text(
                            "审核意见：" + reviewNote,
                            style = FsTheme.type.captionXs,
                            color = if (change?.status == PlanChangeStatus.Rejected) FsTheme.colors.risk else FsTheme.colors.inkA(0.65f),
                            modifier = Modifier.padding(top = 4.dp),
                        )
                    }
                    // Lifecycle controls by plan-change status; with no change yet, or a settled
                    // one, a new version can be submitted.
                    Spacer(Modifier.height(8.dp))
                    // The else branch covers three cases: no change, an Accepted change and a
                    // Superseded change. Each of these can start a fresh version. Live statuses
                    // get the controls in the `when` below.
                    if (change != null && change.status != PlanChangeStatus.Accepted && change.status != PlanChangeStatus.Superseded) {
                        when (change.status) {
                            // A candidate has not been submitted yet. The toast reports whether
                            // `submitPlanChange` returned true.
                            PlanChangeStatus.Candidate -> {
                                FsButtonGold(
                                    label = "提交专业审核（v${change.version}）",
                                    onClick = { toast(if (JourneyStore.submitPlanChange(change.id)) "已提交 v${change.version}，等待专业人员审核" else "提交失败，请重试") },
                                    modifier = Modifier.fillMaxWidth(),
                                )
                            }
                            // No button is shown while the change is under review. The panel waits
                            // for a later status from the store.
                            PlanChangeStatus.UnderReview -> {
                                Text(
                                    "已提交 v${change.version}：等待专业人员审核同一版本；审核通过后还需你接受才生效。",
                                    style = FsTheme.type.captionXs,
                                    color = FsTheme.colors.inkA(0.65f),
                                )
                            }
                            // Approval alone does not apply the change. The user must still
                            // accept, and `acceptPlanChange`'s Boolean picks the success or
                            // failure toast.
                            PlanChangeStatus.Approved -> {
                                Text("专业已通过 v${change.version}，等待你接受后生效。", style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium), color = FsTheme.colors.brand)
                                FsButtonPrimary(
                                    label = "接受新版本并生效（v${change.version}）",
                                    onClick = {
                                        toast(if (JourneyStore.acceptPlanChange(change.id)) "已接受 v${change.version}：新版本生效，旧版本保留只读" else "接受失败，请重试")
                                    },
                                    modifier = Modifier.fillMaxWidth().padding(top = 4.dp),
                                )
                            }
                            // A rejected version is resubmitted under the same version number, and
                            // the review note above explains why it came back.
                            PlanChangeStatus.Rejected -> {
                                FsButtonGold("重新提交专业审核（v${change.version}）", {
                                    toast(if (JourneyStore.resubmitPlanChange(change.id)) "已重新提交 v${change.version}" else "重新提交失败，请重试")
                                }, modifier = Modifier.fillMaxWidth())
                            }
                            else -> {}
                        }
                    } else {
                        // The label shows one more than the current version, so no change shows v1
                        // and an accepted v2 shows v3. The intent is recorded first, then a fixed
                        // two-item change is created and submitted immediately, so it skips the
                        // Candidate state on the way to review.
                        FsButtonGold(
                            label = "提交版本确认（v${(change?.version ?: 0) + 1}）",
                            onClick = {
                                val planItems = listOf("将晚间放松练习从「可选」调整为「必做」", "新增一次健康管理师数据解读（消耗权益 1 次）")
                                JourneyStore.recordReviewIntent(subjectId, pathway, "adjust", "调整非医疗任务")
                                val c = JourneyStore.createPlanChange(
                                    subjectId, pathway,
                                    items = planItems,
                                    reason = "复盘后调整非医疗任务",
                                )
                                JourneyStore.submitPlanChange(c.id)
                                toast("已提交 v${c.version} 候选，等待专业人员审核")
                            },
                            modifier = Modifier.fillMaxWidth(),
                        )
                    }
                }
            } else if (selected == "referral") {
                // Referral gets its own button. It records the intent with a fixed label instead
                // of the option's label, then hands off to `onOpenClinical` rather than to a
                // module route.
                Spacer(Modifier.height(8.dp))
                FsButtonPrimary(
                    label = "记录意向并前往医疗分支",
                    onClick = {
                        JourneyStore.recordReviewIntent(subjectId, pathway, "referral", "复诊·转实体")
                        onOpenClinical()
                    },
                    modifier = Modifier.fillMaxWidth(),
                )
            } else {
                // Other options: record the intent, confirm it, then open the matching module.
                Spacer(Modifier.height(8.dp))
                // The toast text is chosen by key first, then the route. Keys without a route
                // entry only show the generic "pending confirmation" toast and stay on this
                // screen.
                val confirm = {
                    JourneyStore.recordReviewIntent(subjectId, pathway, opt.first, opt.second)
                    toast(
                        when (opt.first) {
                            "maintain" -> "已记录维持意向：继续执行并进入下一观察期；到期不直接宣告目标达成。"
                            "pause" -> "已记录暂停：阶段顺延（≤7 天），恢复后继续原批准方案。"
                            "end" -> "已结束本阶段并输出总结；可重新选择方案。"
                            else -> "已记录「${opt.second}」意向，待你与专业人员确认后生效。"
                        },
                    )
                    when (opt.first) {
                        "supplement" -> onNavigateModule("app/onboarding")
                        "maintain" -> onNavigateModule("app/tasks")
                        "pause" -> onNavigateModule("app/support")
                        "end" -> onNavigateModule("app/journey-live")
                        "simplify" -> onNavigateModule("app/tasks")
                        else -> {}
                    }
                }
                // This ghost button appears together with the primary confirm button above, and
                // each button records its own intent when tapped.
                FsButtonGhost(
                    "记录该意向",
                    confirm,
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        } else {
            Spacer(Modifier.height(8.dp))
            // This is shown only while nothing is selected, as the closing disclaimer of the card.
            Text("选项仅表达方向：任何变更需你与专业人员确认同一版本后才生效；涉及医疗的内容转医生或药师处理。", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f))
        }
    }
}

// Simulated professional review outcomes; not wired to any control.
private fun approvePlanChangeForTest(change: PlanChange, toast: (String) -> Unit) {
    // The call passes true with a fixed pass note, which per the toast should leave the change
    // Approved and waiting for the user's acceptance.
    JourneyStore.reviewPlanChange(change.id, true, "测试审核通过")
    toast("专业已通过 v${change.version}，请接受后生效")
}

private fun rejectPlanChangeForTest(change: PlanChange, toast: (String) -> Unit) {
    // The call passes false with a note asking for more material. That note is what the panel's
    // review-note line would then show in risk colour.
    JourneyStore.reviewPlanChange(change.id, false, "需补充资料")
    toast("已退回 v${change.version}，可按意见修改后重新提交")
}

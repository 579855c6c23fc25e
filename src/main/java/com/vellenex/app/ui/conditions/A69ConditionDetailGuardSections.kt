/*
 * Builds the Compose cards of a condition detail page from a TcmDisease and the app's shared
 * stores. The focus card reads the current subject, journey plans and bound devices as state flows
 * and picks its buttons from them. The red-flag and D-state cards cover the warning and referral
 * flow. The overview cards show the category and the evidence list. Every card hands navigation to
 * the caller's onNavigateModule callback, and every change of state goes to a store singleton
 * (JourneyStore, DiseaseFocusStore or RedFlagStore) rather than to local state.
 */
package com.vellenex.app.ui.conditions

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.vellenex.app.LocalLocator
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.nav.R
import com.vellenex.app.core.subject.SubjectSession
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsButtonPrimary
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsTag
import com.vellenex.app.core.ui.FsTagSize
import com.vellenex.app.core.ui.FsTagVariant
import com.vellenex.app.core.ui.LocalFsToast
import com.vellenex.app.data.journey.JourneyStore
import com.vellenex.app.data.tcm.DiseaseFocusStore
import com.vellenex.app.data.tcm.RedFlagStore
import com.vellenex.app.data.tcm.TcmCatalog
import com.vellenex.app.data.tcm.TcmDisease
import com.vellenex.app.domain.BindState

// ─────────────────────────────────────────────────────────────────────────────
@Composable
internal fun A69DetailFocusSection(
    disease: TcmDisease,
    isPublished: Boolean,
    isFocused: Boolean,
    onNavigateModule: (String) -> Unit,
) {
    // Only a published disease gets focus and plan controls; any other status gets a single card
    // whose title carries statusLabel(disease.status) and whose body is empty.
    if (isPublished) {
        // 协同：本人有该病种 active 管理方案 → 只显示「今日去打卡 / 查看管理方案」。
        val subject by SubjectSession.currentId.collectAsState()
        // collectAsState recomposes this card whenever the subject, the journey instances or the
        // device list changes, so the buttons stay in step with the stores.
        val state by JourneyStore.state.collectAsState()
        val toast = LocalFsToast.current
        val locator = LocalLocator.current
        val devices by locator.domain.devices.collectAsState()
        // The flag is true as soon as any device is BOUND, and false for an empty list; it is only
        // used when today's tasks are ensured below.
        val hasBoundDevice = devices.any { it.state == BindState.BOUND }
        // With no catalog mapping, the disease id stands in as the pathway; for example, a disease
        // "x" without a mapping gets the pathway "x", so samePathway("x") matches.
        val pathway = TcmCatalog.pathwayOfDisease(disease.id) ?: disease.id

        // A plan matches when its pathway is this disease, this pathway, or a disease mapped to this pathway.
        fun samePathway(pathwayId: String): Boolean =
            pathwayId == disease.id || pathwayId == pathway ||
                (TcmCatalog.pathwayOfDisease(pathwayId) ?: pathwayId) == pathway

        // find returns the first match in list order, so with several active plans for this
        // pathway only the first decides the labels; plans of other subjects or with a status
        // other than "active" are ignored.
        val myAnyPlan = state.instances.find {
            it.subjectId == subject && it.status == "active" && samePathway(it.pathwayId)
        }
        // Both planSource checks are false when no plan was found, because the safe call yields
        // null.
        val isMySelfPlan = myAnyPlan?.planSource == "SelfPlan"
        val hasMyBrowseOnlyPlan = myAnyPlan?.planSource == "DoctorOrder"
        val hasMyActivePlan = myAnyPlan != null
        FsSectionCard(title = "我的关注") {
            // isMySelfPlan can only be true when a plan exists, so this branch is taken exactly
            // when the subject has a matching active plan of any source.
            if (isMySelfPlan || hasMyActivePlan) {
                FsButtonPrimary(text = "今日去打卡", onClick = { onNavigateModule("app/home") }, modifier = Modifier.fillMaxWidth())
                Spacer(Modifier.height(FsTheme.space.xs))
                FsButtonGhost(
                    text = when {
                        isMySelfPlan -> "查看自管方案"
                        hasMyBrowseOnlyPlan -> "查看医师确认方案"
                        else -> "查看管理方案"
                    },
                    onClick = { onNavigateModule(R.planRoute()) },
                    modifier = Modifier.fillMaxWidth(),
                )
            } else if (isFocused) {
                // The self plan for this subject and disease is ensured first, then today's tasks
                // for the same subject with the bound-device flag, and only after both calls does
                // the toast show.
                FsButtonPrimary(text = "启动自管方案", onClick = {
                    JourneyStore.ensureSelfPlan(subject, disease.id)
                    JourneyStore.ensureTodayTasks(subject, hasBoundDevice)
                    toast("已启动自管方案，今日可执行")
                }, modifier = Modifier.fillMaxWidth())
                Spacer(Modifier.height(FsTheme.space.xs))
                // The plan route is reachable in every branch, even before the disease is focused.
                FsButtonGhost(text = "查看管理方案", onClick = { onNavigateModule(R.planRoute()) }, modifier = Modifier.fillMaxWidth())
            } else {
                // The same toggle is used here to focus and at the cancel button to unfocus;
                // isFocused comes from the caller, so the layout only changes once the caller
                // passes the new value.
                FsButtonPrimary(text = "关注此病种", onClick = { DiseaseFocusStore.toggle(disease.id) }, modifier = Modifier.fillMaxWidth())
                Spacer(Modifier.height(FsTheme.space.xs))
                FsButtonGhost(text = "查看管理方案", onClick = { onNavigateModule(R.planRoute()) }, modifier = Modifier.fillMaxWidth())
            }
            // The cancel button appears in every focused case, including when an active plan
            // exists.
            if (isFocused) {
                Spacer(Modifier.height(FsTheme.space.xs))
                FsButtonGhost(text = "已关注 · 点击取消", onClick = { DiseaseFocusStore.toggle(disease.id) }, modifier = Modifier.fillMaxWidth())
            }
            Text(
                text = "关注不等于确诊；自管方案是平台建议，不等于医师医嘱。最多关注 3 个病种。",
                style = FsTheme.type.captionXs,
                color = FsTheme.colors.inkA(.65f),
            )
            // This hint shows only in the focused, no-plan case, that is, next to the
            // start-self-plan button.
            if (isFocused && !hasMyActivePlan) {
                Text(
                    text = "之后可请医师确认升级；不阻断今日自管任务。",
                    style = FsTheme.type.captionXs,
                    color = FsTheme.colors.inkA(.45f),
                )
            }
        }
    } else {
        FsSectionCard(title = "发布状态 · ${statusLabel(disease.status)}") {
        }
    }
}

// ─────────────────────────────────────────────────────────────────────────────
// Red Flag Section — 安全前置
// ─────────────────────────────────────────────────────────────────────────────
@Composable
internal fun A69DetailRedFlagSection(disease: TcmDisease, onNavigateModule: (String) -> Unit) {
    // The header tag uses the Risky variant, so the card is marked as a warning whatever the list
    // holds.
    FsSectionCard(
        title = "就医提醒与转诊（安全前置）",
        headerRight = {
            FsTag(
                text = "固定入口",
                variant = FsTagVariant.Risky,
                size = FsTagSize.SM
            )
        }
    ) {
        // Red flag list
        disease.redFlags.forEach { flag ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 2.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // The icon has a null contentDescription; the flag text beside it carries the
                // meaning.
                Icon(
                    imageVector = Icons.Default.Warning,
                    contentDescription = null,
                    modifier = Modifier
                        .size(14.dp)
                        .padding(top = 1.dp),
                    tint = FsTheme.colors.risk
                )
                Spacer(modifier = Modifier.width(8.dp))
                // weight(1f) gives the text the width left after the icon and spacer, so long
                // flags wrap rather than overflow the row.
                Text(
                    text = flag,
                    style = FsTheme.type.captionXs,
                    color = FsTheme.colors.inkA(.65f),
                    modifier = Modifier.weight(1f)
                )
            }
        }

        // With an empty redFlags list this notice and the button below are still shown.
        Text(
            text = "出现任一信号：先就医或急诊，暂停本页方案与任务；D 状态只保留转诊指引。",
            style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium),
            color = FsTheme.colors.risk
        )

        // The disease id is passed to RedFlagStore.mark; this card does not change its own layout
        // after the tap.
        FsButtonGhost(
            text = "出现上述信号，报告并进入 D 状态",
            onClick = { RedFlagStore.mark(disease.id) },
            modifier = Modifier.fillMaxWidth()
        )

        Text(
            text = "D 状态由就医提醒触发，患者端不能自行解除；需由接诊医师评估、经机构确认后更新。",
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(.45f)
        )
    }
}

// ─────────────────────────────────────────────────────────────────────────────
// D State Section — 转诊（立即转诊）
// ─────────────────────────────────────────────────────────────────────────────
@Composable
internal fun A69DetailDStateSection(onNavigateModule: (String) -> Unit) {
    // This card shows only fixed text and two navigation buttons and takes no disease.
    FsSectionCard(
        title = "D 状态 · 立即转诊"
    ) {
        Text(
            text = "当前按就医提醒状态处理：暂停方案、调理方、药材与任务，不生成任何购买或预约入口。",
            style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold),
            color = FsTheme.colors.risk
        )

        // The steps are a fixed list, drawn in this order as bullet rows.
        val steps = listOf(
            "立即联系 120 / 就近急诊，或前往相应专科。",
            "携带近期检查、用药清单与设备记录，交由医师判断。",
            "平台仅提供资料整理与机构指引，不替代急诊与专科处置。"
        )
        steps.forEach { step ->
            Row(
                modifier = Modifier.padding(vertical = 2.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // The bullet uses the risk color, unlike the brand-colored bullets in the evidence
                // list.
                Text("·", style = FsTheme.type.captionXs, color = FsTheme.colors.risk)
                Spacer(modifier = Modifier.width(8.dp))
                Text(
                    text = step,
                    style = FsTheme.type.captionXs,
                    color = FsTheme.colors.inkA(.65f),
                    modifier = Modifier.weight(1f)
                )
            }
        }

        Text(
            text = "D 状态覆盖全页，患者端不能自行解除；仅接诊医师评估、经机构确认后恢复。",
            style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium),
            color = FsTheme.colors.risk,
            modifier = Modifier.padding(top = 4.dp)
        )

        Spacer(modifier = Modifier.height(FsTheme.space.sm))

        // Both buttons only navigate through the caller's callback, to "app/clinical/consult" here
        // and to "app/clinical" below.
        FsButtonGhost(
            text = "预约互联网复诊",
            onClick = { onNavigateModule("app/clinical/consult") },
            modifier = Modifier.fillMaxWidth()
        )

        Spacer(modifier = Modifier.height(FsTheme.space.xs))

        FsButtonGhost(
            text = "前往医药",
            onClick = { onNavigateModule("app/clinical") },
            modifier = Modifier.fillMaxWidth()
        )
    }
}

// ─────────────────────────────────────────────────────────────────────────────
// Overview Sections: Definition & Positioning + Required Evidence + My Metrics
// ─────────────────────────────────────────────────────────────────────────────
@Composable
internal fun A69DetailOverviewSections(disease: TcmDisease) {
    // ── 病种定位 ──
    FsSectionCard(title = "病种定位") {
        // Shows disease.category as given, with no formatting or fallback.
        Text(
            text = "分类 ${disease.category}",
            style = FsTheme.type.caption,
            color = FsTheme.colors.inkA(.65f)
        )
    }

    // ── 需要准备的资料 ──
    FsSectionCard(title = "需要准备的资料") {
        // Each evidenceMinSet entry becomes one bullet row in list order; with an empty set only
        // the caption below is shown.
        disease.evidenceMinSet.forEach { item ->
            Row(
                modifier = Modifier
                    .padding(vertical = 2.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                Text(
                    text = "·",
                    style = FsTheme.type.captionXs,
                    color = FsTheme.colors.brand
                )
                Spacer(modifier = Modifier.width(8.dp))
                // weight(1f) lets long evidence items wrap within the width left after the bullet.
                Text(
                    text = item,
                    style = FsTheme.type.captionXs,
                    color = FsTheme.colors.inkA(.65f),
                    modifier = Modifier.weight(1f)
                )
            }
        }
        Text(
            text = "缺失资料显示「资料不足」，不生成评价；证据以已授权数据与专业报告为准。",
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(.45f)
        )
    }

    // ── 我的指标 ──
    FsSectionCard(title = "我的指标") {
    }
}

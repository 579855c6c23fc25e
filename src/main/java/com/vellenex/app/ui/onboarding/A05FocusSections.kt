/*
 * Renders three onboarding blocks: a card of the chosen focus conditions, a card that either takes
 * allergy input or lists pending data-change reviews, and a bottom sheet explaining the four data
 * categories. The caller owns all state and passes in the lists, the allergy text and callbacks.
 * Only the allergy button and the remove button write to shared state, by calling the JourneyStore
 * and ChangeReviewStore singletons directly. The pending-changes card shows the allergy form only
 * while the list it is given is empty.
 */
package com.vellenex.app.ui.onboarding

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.nav.R
import com.vellenex.app.core.ui.FsBottomSheet
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsButtonPrimary
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsField
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.clinical.ChangeReviewStore
import com.vellenex.app.data.journey.JourneyStore
import com.vellenex.app.data.tcm.TcmDisease
import com.vellenex.app.domain.clinical.DataChangeReview

/**
 * Offered as toggle chips. A chip counts as selected only when a trimmed item of the "、"-separated
 * input equals its text exactly, so typing 花粉 into the free field also lights that chip.
 */
private val COMMON_ALLERGENS = listOf("海鲜", "花粉", "药物", "坚果", "乳制品", "酒精", "尘螨")

/**
 * The counter chip reads focusIds and the rows read focusDiseases, so each figure comes from its
 * own list. The "/3" is display text only; nothing here caps how many are chosen.
 */
@Composable
internal fun FocusDiseasesSection(
    focusIds: List<String>,
    focusDiseases: List<TcmDisease>,
    onNavigate: (String) -> Unit,
) {
    FsSectionCard(title = "关注病种", trailing = {
        FsStatusChip("${focusIds.size}/3",
            if (focusIds.isEmpty()) FsTone.Gold else FsTone.Jade)
    }) {
        Text("关注用于首页与方案提示，不等于确诊；可先选择 1–3 个关注病种，也可稍后从慢病解析添加。",
            color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs)
        if (focusDiseases.isEmpty()) {
            Text("尚未选择关注病种。", color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
        } else {
            focusDiseases.forEach { d ->
                Row(Modifier.fillMaxWidth()
                    .clickable { onNavigate(R.conditionRoute(d.id)) }
                    .padding(vertical = 4.dp),
                    verticalAlignment = Alignment.CenterVertically) {
                    // Tier "A" is jade and "B" is info; any other value, such as "C", falls to
                    // gold and shows as "C 级".
                    FsStatusChip("${d.tier} 级", when (d.tier) {
                        "A" -> FsTone.Jade; "B" -> FsTone.Info; else -> FsTone.Gold
                    })
                    Spacer(Modifier.width(8.dp))
                    Text(d.name, modifier = Modifier.weight(1f), color = FsTheme.colors.ink, style = FsTheme.type.bodySm)
                }
            }
        }
        // Goes to the fixed "app/conditions" route so the user can pick or change conditions
        // there.
        FsButtonGhost("去慢病解析选择 / 调整", { onNavigate("app/conditions") }, modifier = Modifier.fillMaxWidth())
    }
}

/**
 * Shows one of two views. With no pending changes, it shows allergen chips, a free-text field and
 * a save button. Otherwise it lists each change with its impacts and offers one button that
 * removes them all.
 */
@Composable
internal fun PendingChangesSection(
    pendingChanges: List<ChangeReviewStore.Change>,
    allergyInput: String,
    onAllergyInputChange: (String) -> Unit,
    subjectId: String,
    toast: (String) -> Unit,
) {
    FsSectionCard(title = "资料更新影响", trailing = {
        FsStatusChip(
            if (pendingChanges.isEmpty()) "联动复核" else "待复核 ${pendingChanges.size} 项",
            if (pendingChanges.isEmpty()) FsTone.Neutral else FsTone.Gold)
    }) {
        Text("资料一旦更新，引用它的对象会被联动标记「待复核」；未解决复核前阻断对应确认与执行，"
            + "未受影响内容继续按原批准条件运行。",
            color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs)
        if (pendingChanges.isEmpty()) {
            Column(Modifier.padding(top = FsTheme.space.sm),
                verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                Text("常见过敏原（可多选）", color = FsTheme.colors.inkA(0.65f),
                    style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold))
                FlowRow(modifier = Modifier.padding(top = 4.dp),
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    COMMON_ALLERGENS.forEach { al ->
                        val sel = allergyInput.split("、").map { it.trim() }.contains(al)
                        // Blank items are dropped first, so an empty input gives [] rather than
                        // [""]. Deselecting removes every equal entry, and selecting appends at
                        // the end: "海鲜" plus 坚果 gives "海鲜、坚果".
                        FsChip(al, if (sel) FsTone.Jade else FsTone.Neutral, onClick = {
                            // Toggle the allergen in the "、"-separated input list.
                            val items = allergyInput.split("、").map { it.trim() }.filter { it.isNotBlank() }
                            val next = if (sel) items.filter { it != al } else items + al
                            onAllergyInputChange(next.joinToString("、"))
                        }, selected = sel)
                    }
                }
                // Edits the same string the chips parse, so typed text and chip choices mix in one
                // value.
                FsField(allergyInput, { onAllergyInputChange(it) },
                    placeholder = "可补充个体情况，如：对酸枣仁类制品过敏", modifier = Modifier.padding(top = 4.dp))
                Spacer(Modifier.height(FsTheme.space.xs))
                // Whitespace-only input keeps the button disabled; the saved text is trimmed.
                val enabled = allergyInput.isNotBlank()
                FsButtonGhost("记录过敏史并复核", onClick = {
                    val text = allergyInput.trim()
                    if (JourneyStore.addAllergyRecord(subjectId, text)) {
                        ChangeReviewStore.record(subjectId, DataChangeReview.Kind.Allergy, text)
                        onAllergyInputChange("")
                        toast("已记录过敏史：相关商品与套餐待复核")
                    }
                }, enabled = enabled, modifier = Modifier.fillMaxWidth())
            }
        } else {
            Column(Modifier.fillMaxWidth().padding(top = FsTheme.space.sm),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start) {
                pendingChanges.forEach { ch ->
                    val kind = changeKindOf(ch.kind)
                    val source = "新增资料：${kind.label}「${ch.detail}」 · ${ch.at}"
                    Text(source, color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs,
                        modifier = Modifier.fillMaxWidth()
                            .clip(RoundedCornerShape(FsTheme.shape.chip))
                            .background(FsTheme.colors.goldSoft.copy(alpha = 0.7f))
                            .border(1.dp, FsTheme.colors.gold.copy(alpha = 0.3f), RoundedCornerShape(FsTheme.shape.chip))
                            .padding(horizontal = 12.dp, vertical = 8.dp))
                    Text(DataChangeReview.summary(kind),
                        color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
                    // One bordered card per impact. Blocking impacts get the risk tone and the
                    // "阻断待复核" label; the others get gold "待复核".
                    DataChangeReview.impactsOf(kind).forEach { imp ->
                        Column(modifier = Modifier.fillMaxWidth()
                            .clip(RoundedCornerShape(FsTheme.shape.card))
                            .border(1.dp, FsTheme.colors.inkA(0.05f), RoundedCornerShape(FsTheme.shape.card))
                            .padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp),
                            horizontalAlignment = Alignment.Start) {
                            Row(horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth()) {
                                Text(imp.target.label, color = FsTheme.colors.ink,
                                    style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium),
                                    modifier = Modifier.weight(1f))
                                FsStatusChip(if (imp.blocking) "阻断待复核" else "待复核", if (imp.blocking) FsTone.Risk else FsTone.Gold)
                            }
                            Text(imp.detail, color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
                        }
                    }
                }
                Text("未受影响内容（如环境调整任务、设备观察）继续按原批准条件运行；"
                    + "复核由相应责任主体完成后解除标记。", color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
                Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {
                    FsButtonGhost("移除待复核记录（不替代专业复核）", {
                        // Removes every listed change from ChangeReviewStore by id, in list order.
                        // No review step runs here; the label says as much.
                        pendingChanges.forEach { ChangeReviewStore.remove(it.id) }
                    }, modifier = Modifier.fillMaxWidth())
                }
            }
        }
    }
}

/**
 * Static help content. The sheet's own dismissal and the confirm button both call onClose, so the
 * caller clears visible in one place.
 */
@Composable
internal fun FourDomainHelpSheet(visible: Boolean, onClose: () -> Unit) {
    FsBottomSheet(visible, onClose, title = "为什么分四类资料建档？") {
        Text("四位一体把资料分为四类：神（心神与情绪）、食（饮食与习惯）、境（环境与作息）、体（身体与体征）。"
            + "先分清「还需要补的数据」，再生成任务与方案，避免凭单一指标下结论。每类只收集最小必需资料；"
            + "缺哪一类只降低可信度，不会当成正常，可稍后再补。",
            color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs)
        FsButtonPrimary("知道了", onClose, modifier = Modifier.fillMaxWidth().padding(top = FsTheme.space.md))
    }
}

/*
 * Renders the mall's foundation-status gating as three stateless composables. The banner maps a
 * FoundationStatus to a tone and a one-line hint, with a clickable rules link. The search gate
 * shows a card only when a disease hint is present and routes to two module paths. The rules sheet
 * lists every entry of FOUNDATION_MALL_RULES and highlights those whose status equals the current
 * one. Visibility, status and navigation all arrive as parameters and callbacks, so callers own
 * every state change.
 */
package com.vellenex.app.ui.mall

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsBottomSheet
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.domain.theory.SleepFoundationRegistry
import com.vellenex.app.domain.theory.SleepFoundationRegistry.FoundationGate
import com.vellenex.app.domain.theory.SleepFoundationRegistry.FoundationStatus
import com.vellenex.app.ui.prescriptions.foundationStatusTone

/**
 * 商城顶部基础状态 banner：状态标签、当前阶梯说明与「规则」入口。
 */
@Composable
fun MallFoundationGateBanner(
    foundationStatus: FoundationStatus,
    onOpenRules: () -> Unit,
) {
    // The chip colour comes from the shared foundationStatusTone helper, so the banner uses the
    // same status-to-tone mapping as the prescriptions UI.
    val tone = foundationStatusTone(foundationStatus)
    // This when has no else branch, so every FoundationStatus value needs its own hint. A new
    // status fails to compile here until a hint is added.
    val hint = when (foundationStatus) {
        FoundationStatus.Green -> "正常展示；疾病特异商品仍按六步适配"
        FoundationStatus.Yellow -> "基础健康未稳定，暂缓加量；其余商品正常选购"
        FoundationStatus.Red -> "疾病特异加量商品不进入推荐位；其余正常选购"
        FoundationStatus.Unknown -> "基础待评估；先补资料，不默认加量"
    }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(FsTheme.shape.chip))
            .background(FsTheme.colors.goldSoft.copy(alpha = 0.55f))
            .border(1.dp, FsTheme.colors.gold.copy(alpha = 0.25f), RoundedCornerShape(FsTheme.shape.chip))
            .padding(horizontal = 12.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The chip text is the registry's fixed statusLabel, not the status itself; only the tone
        // changes between statuses.
        FsStatusChip(label = SleepFoundationRegistry.statusLabel, tone = tone)
        // weight(1f) gives the hint all the width left over, which keeps the rules link pinned to
        // the end of the row.
        Text(
            hint,
            modifier = Modifier.weight(1f),
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(0.65f),
        )
        // Only this word reacts to taps; the rest of the banner does not call onOpenRules.
        Text(
            "规则",
            modifier = Modifier.clickable { onOpenRules() },
            style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium),
            color = FsTheme.colors.brand,
        )
    }
}

/**
 * 搜索含病名时的闸门卡：提示按病名搜索不直接给商品，
 * 并给「去慢病解析」/「去医药」两条链接分流到 app/conditions / app/clinical。
 */
@Composable
fun MallDiseaseSearchGate(
    diseaseHint: String?,
    onNavigateModule: (String) -> Unit,
) {
    // A null hint renders nothing. Any non-null hint shows the card, including an empty one, which
    // leaves the quotes with nothing between them.
    if (diseaseHint == null) return
    FsSectionCard(title = "按病名搜索不直接给商品") {
        Text(
            "识别到「${diseaseHint}」。按病名搜索不会直接给出商品。" +
                "先到「科普 · 病种」确认路径，或到「套餐 · 医药」由专业人员判断。",
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(0.65f),
        )
        Row(
            modifier = Modifier.padding(top = FsTheme.space.sm),
            horizontalArrangement = Arrangement.spacedBy(FsTheme.space.md),
        ) {
            // The route string goes to onNavigateModule unchanged; the caller must turn it into a
            // destination.
            Text(
                "去慢病解析 ›",
                modifier = Modifier.clickable { onNavigateModule("app/conditions") },
                style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
                color = FsTheme.colors.brand,
            )
            // This is the second route; the two links differ only in label and path.
            Text(
                "去医药 ›",
                modifier = Modifier.clickable { onNavigateModule("app/clinical") },
                style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
                color = FsTheme.colors.brand,
            )
        }
    }
}

/**
 * 「基础条件对单品的影响」规则弹层。
 * 逐条列出规则；与当前基础状态相同的那条以描边与较深文字高亮。
 */
@Composable
fun MallFoundationRulesSheet(
    visible: Boolean,
    foundationStatus: FoundationStatus,
    foundationGate: FoundationGate,
    onClose: () -> Unit,
) {
    // The early return means FsBottomSheet is only composed while visible, so it always gets true.
    // Dismissal runs onClose, which must set visible to false or the sheet stays.
    if (!visible) return
    FsBottomSheet(visible = true, onDismiss = onClose, title = "基础条件对单品的影响") {
        Text(
            "当前启动条件：${foundationGate.summary}",
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(0.65f),
        )
        // Rows follow the list's own order. If no rule matches the current status, nothing is
        // highlighted; if two rules share a status, both are.
        for (rule in FOUNDATION_MALL_RULES) {
            val isCurrent = rule.status == foundationStatus
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(FsTheme.shape.chip))
                    .background(
                        if (isCurrent) FsTheme.colors.card else FsTheme.colors.cardAlt.copy(alpha = 0.6f),
                    )
                    .border(
                        1.dp,
                        if (isCurrent) FsTheme.colors.gold.copy(alpha = 0.30f) else FsTheme.colors.hairline,
                        RoundedCornerShape(FsTheme.shape.chip),
                    )
                    .padding(horizontal = 12.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Every chip is drawn as selected; only its label suffix and tone vary.
                FsChip(
                    label = rule.label + if (isCurrent) " · 当前" else "",
                    tone = when (rule.status) {
                        FoundationStatus.Red -> FsTone.Risk
                        FoundationStatus.Green -> FsTone.Jade
                        else -> FsTone.Gold
                    },
                    selected = true,
                )
                // The current rule's text uses ink alpha 0.80, all others 0.45, which together
                // with the border carries the highlight.
                Text(
                    rule.text,
                    modifier = Modifier.weight(1f),
                    style = FsTheme.type.captionXs.copy(lineHeight = 18.sp),
                    color = if (isCurrent) FsTheme.colors.inkA(0.80f) else FsTheme.colors.inkA(0.45f),
                )
            }
        }
        // This footer is shown after the rules for every status.
        Text(
            "基础条件只影响展示与推荐顺序，不改商品数据、价格、购物车与直购核对。" +
                "只读本机样本 · 不替代诊断",
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(0.45f),
        )
    }
}

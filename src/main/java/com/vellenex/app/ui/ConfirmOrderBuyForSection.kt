/*
 * Renders the "buy for whom" picker on the order confirmation page as a wrapping row of chips: one
 * for the buyer and one per family profile, each passing its id to onBuyForChange. The caller owns
 * the selection. buyForId decides which chip gets the Jade tone and which payer/user hint appears.
 * A warning row with a link to the family module shows only when some family members cannot be
 * bought for.
 */
package com.vellenex.app.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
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
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.subject.SubjectProfile
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsTone

/**
 * 为谁购买。
 *
 * 默认「本人自购」；也可切换到某位家人代购。下方常驻一行小字把「付款人 → 使用人」
 * 明示出来，并标注售后/退款归属。
 *
 * 存在未开启代购授权的家人时，列出其姓名并提供「去家庭授权」入口。
 *
 * @param buyForId        当前选中：`"self"` = 本人自购；否则 = 某家人 [SubjectProfile.id]
 * @param currentName     本人姓名（付款人展示）
 * @param familyProfiles  可代购的家人列表
 * @param blockedFamilyNames 未授权、不可代购的家人姓名（仅作明示文案）
 * @param onBuyForChange  选择回调
 * @param onNavigateModule 「去家庭授权」跳转
 */
@Composable
internal fun BuyForSection(
    buyForId: String,
    currentName: String,
    familyProfiles: List<SubjectProfile>,
    blockedFamilyNames: List<String>,
    onBuyForChange: (String) -> Unit,
    onNavigateModule: (String) -> Unit,
) {
    FsSectionCard("为谁购买", {}) {
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // The self chip always comes first and sends the fixed id "self". The tone logic and
            // the hint compare against that same value.
            FsChip(
                label = "本人 · $currentName",
                tone = if (buyForId == "self") FsTone.Jade else FsTone.Neutral,
                onClick = { onBuyForChange("self") },
                selected = true,
            )
            // Each profile gets one chip, in list order. The profile whose id equals buyForId gets
            // the Jade tone; all others stay Neutral.
            familyProfiles.forEach { p ->
                FsChip(
                    label = "${p.relationLabel} · ${p.name}",
                    tone = if (buyForId == p.id) FsTone.Jade else FsTone.Neutral,
                    onClick = { onBuyForChange(p.id) },
                    selected = true,
                )
            }
        }
        // 常驻明示「付款人 → 使用人」+ 售后归属
        val hint = if (buyForId != "self") {
            // If buyForId is not "self" and matches no profile, the generic label 家人 is shown as
            // the user's name.
            val cName = familyProfiles.find { it.id == buyForId }?.name ?: "家人"
            "付款人：$currentName；使用人：$cName。售后与退款归付款人，服务与使用记录归使用人。"
        } else {
            "本人自购：付款人、使用人与售后归属一致。"
        }
        Text(hint, modifier = Modifier.padding(top = 4.dp), color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs)
        if (blockedFamilyNames.isNotEmpty()) {
            Row(
                Modifier.fillMaxWidth().padding(top = 4.dp),
                Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Weight 1f gives this message the remaining width and lets it wrap, so the link
                // keeps its natural size. For example, names ["A","B"] join into "…：A、B。".
                Text(
                    "未开启「代购付款」授权的家人不可代购：" + blockedFamilyNames.joinToString("、") + "。",
                    modifier = Modifier.weight(1f),
                    color = FsTheme.colors.goldDeep,
                    style = FsTheme.type.captionXs,
                )
                // Clipping before clickable keeps the ripple inside the chip shape. Because the
                // padding comes after clickable, the padded area is part of the touch target.
                Text(
                    "去家庭授权",
                    modifier = Modifier
                        .clip(RoundedCornerShape(FsTheme.shape.chip))
                        .clickable { onNavigateModule("app/family") }
                        .padding(horizontal = 8.dp, vertical = 2.dp),
                    color = FsTheme.colors.brand,
                    style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium),
                )
            }
        }
    }
}

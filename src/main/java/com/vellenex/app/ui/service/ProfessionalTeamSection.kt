/*
 * Renders a support-and-services section: a titled card with four tappable rows, one small card
 * per service level, and a closing disclaimer. The composable holds no state of its own. Each tap
 * hands a route string up through onNavigate, so the caller decides how to navigate. It reads the
 * step keys from OPC_SOP_KEYS and the level entries from SLA_LEVELS. Every icon, including the
 * section header's, goes through the private FsIconBox with the same gold tint on an 18% gold
 * background.
 */
package com.vellenex.app.ui.service

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.HealthAndSafety
import androidx.compose.material.icons.outlined.MedicalServices
import androidx.compose.material.icons.outlined.Medication
import androidx.compose.material.icons.outlined.Support
import androidx.compose.material.icons.outlined.Verified
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsGroupLabel
import com.vellenex.app.core.ui.FsListRow
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsTone

/**
 * onNavigate receives the raw route text; the first and fourth rows both emit "app/support", so
 * the caller cannot tell which of the two was tapped.
 */
@Composable
fun ProfessionalTeamSection(
    onNavigate: (String) -> Unit,
) {
    FsGroupLabel("专业团队与服务", "平台为非医疗机构")
    FsSectionCard(
        title = "专业团队与服务",
        icon = {
            FsIconBox(
                Icons.Outlined.MedicalServices,
                FsTheme.colors.gold.copy(alpha = 0.18f), FsTheme.colors.gold,
            )
        },
    ) {
        // Joins the keys in list order, so keys A, B, C become "A → B → C". An empty list gives an
        // empty string and leaves nothing after the colon in the row text.
        val sopSteps = OPC_SOP_KEYS.joinToString(" → ")
        FsListRow(
            "健康管理师在线支持",
            "服务流程：$sopSteps；值班时段按服务说明响应，无法值守时前台明确等待/求助",
            { FsIconBox(Icons.Outlined.Support, FsTheme.colors.gold.copy(alpha = 0.18f), FsTheme.colors.gold) },
            chevron = true,
            onClick = { onNavigate("app/support") },
        )
        FsListRow(
            "合作互联网医院", "医师复诊 / 转诊：诊疗由合作机构内具备资质的医务人员实施，平台不自行开展诊疗",
            { FsIconBox(Icons.Outlined.HealthAndSafety, FsTheme.colors.gold.copy(alpha = 0.18f), FsTheme.colors.gold) },
            chevron = true,
            onClick = { onNavigate("app/clinical") },
        )
        FsListRow(
            "药师审方", "处方审核 / OTC 用药咨询：审方通过前购买入口不开放，药品由有效专业决定形成服务项目",
            { FsIconBox(Icons.Outlined.Medication, FsTheme.colors.gold.copy(alpha = 0.18f), FsTheme.colors.gold) },
            chevron = true,
            onClick = { onNavigate("app/clinical/pharmacy") },
        )
        FsListRow(
            "服务响应时限 · 四个等级", "服务目标，非法规时限或急救承诺；法定报告与机构临床紧急处置优先",
            { FsIconBox(Icons.Outlined.Verified, FsTheme.colors.gold.copy(alpha = 0.18f), FsTheme.colors.gold) },
            chevron = true,
            onClick = { onNavigate("app/support") },
        )
        // Draws one bordered card per level, in list order. Tone matching is exact and
        // case-sensitive: only "P0" gets Risk and only "P1" gets Gold, while any other value, for
        // example "P2" or "p0", falls to Neutral.
        SLA_LEVELS.forEach { lvl ->
            val tone = when (lvl.level) {
                "P0" -> FsTone.Risk
                "P1" -> FsTone.Gold
                else -> FsTone.Neutral
            }
            Column(
                Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(12.dp))
                    .background(FsTheme.colors.paper.copy(alpha = 0.6f))
                    .border(1.dp, FsTheme.colors.hairline, RoundedCornerShape(12.dp))
                    .padding(10.dp),
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    FsChip("${lvl.level} ${lvl.name}", tone, mono = true)
                    Spacer(Modifier.width(FsTheme.space.sm))
                    // weight(1f) gives the example text only the width left after the chip and
                    // spacer. A long example therefore wraps to two lines and then ends in an
                    // ellipsis instead of squeezing the chip.
                    Text(
                        lvl.example,
                        style = FsTheme.type.captionXs,
                        color = FsTheme.colors.inkA(0.65f),
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                        modifier = Modifier.weight(1f),
                    )
                }
                // This line has no maxLines, so long response or resolve values wrap fully and
                // make the card taller.
                Text(
                    "首次响应：${lvl.firstResponse} · 处理/反馈：${lvl.resolveBy}",
                    style = FsTheme.type.captionXs,
                    color = FsTheme.colors.inkA(0.65f),
                    modifier = Modifier.padding(top = 4.dp),
                )
            }
            // The spacer follows every card, including the last one, which also leaves a gap
            // before the disclaimer.
            Spacer(Modifier.height(FsTheme.space.sm))
        }
        // Drawn at 0.45 ink alpha, fainter than the 0.65 level captions.
        Text(
            "资质边界：平台为非医疗机构，不开展诊疗活动；医疗、药品服务事项由合作机构与药房按合法主体流程独立进行。",
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(0.45f),
        )
    }
}

/**
 * Draws a fixed 36dp chip-shaped tile with a centered 16dp icon. The content description is null,
 * so accessibility services skip the icon and rely on the row's text.
 */
@Composable
private fun FsIconBox(vector: ImageVector, background: Color, tint: Color) {
    Box(
        Modifier
            .size(36.dp)
            .clip(RoundedCornerShape(FsTheme.shape.chip))
            .background(background),
        contentAlignment = Alignment.Center,
    ) {
        Icon(vector, null, modifier = Modifier.size(16.dp), tint = tint)
    }
}

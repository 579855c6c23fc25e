/*
 * Draws two Compose cards for the steady-state screens, and neither one keeps any state.
 * SteadyFrameworkDeck works out four summary ratios from an optional framework view and the counts
 * passed in, then gives them to a header section. Below the header it shows four section
 * composables when the view exists, or a placeholder line when it is null, and it always ends with
 * a footer row. SteadyServiceChainCard lists chain rows as numbered entries that can be tapped.
 * Both cards report taps only through onNavigate with a route string, except the footer link,
 * which uses its own callback.
 */
package com.vellenex.app.ui.steady

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.model.Domain
import com.vellenex.app.data.model.WuMethod
import com.vellenex.app.domain.theory.SteadyFramework

/**
 * Every input is plain data or a callback, so the same arguments always draw the same deck.
 */
@Composable
fun SteadyFrameworkDeck(
    view: SteadyFramework.View?,
    domainCount: Int,
    domainAvailable: Map<Domain, Boolean>,
    title: String?,
    deviceLabel: String,
    methodProgress: Map<WuMethod, Pair<Int, Int>>,
    onNavigate: (String) -> Unit,
    onOpenFullModel: () -> Unit,
    compact: Boolean = false,
    modifier: Modifier = Modifier,
) {
    // A value of -1 means there is no view and no stage index; the stats below turn it into a
    // dash. An index of 2, for example, shows as "3/6".
    val stageIndex = view?.currentStageIndex ?: -1
    // This is the first stage whose status is the literal "current", or null if no stage has it.
    // The same value feeds both the header and the rebuild section.
    val currentStage = view?.stages?.firstOrNull { it.status == "current" }
    // Only the second value of each pair is read. A method counts as covered when that value is
    // above zero, so {A to (1,3), B to (2,0)} gives 1.
    val methodsCovered = methodProgress.values.count { it.second > 0 }
    // This counts layers whose state is anything other than the literal 待补证, and a null view
    // counts as 0.
    val layersOk = view?.layers?.count { it.state != "待补证" } ?: 0

    // Each Triple holds the shown value, its label and the route it opens. The denominators 6, 3,
    // 4 and 5 are fixed text, so a domainCount of 5 would show as "5/4".
    val stats = listOf(
        Triple(if (stageIndex >= 0) "${stageIndex + 1}/6" else "—", "稳态阶段", "app/steady/rebuild"),
        Triple("$layersOk/3", "三层解读", "app/steady/layers"),
        Triple("$domainCount/4", "四域证据", "app/steady/hdeb"),
        Triple("$methodsCovered/5", "五法覆盖", "app/steady/methods"),
    )

    // The card is clipped before the background is drawn so the fill keeps the rounded corners,
    // and the border uses the same shape so its outline matches.
    Column(
        modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(FsTheme.shape.card))
            .background(FsTheme.colors.card)
            .border(1.dp, FsTheme.colors.hairline, RoundedCornerShape(FsTheme.shape.card)),
    ) {
        // The header gets the computed stats and the current stage even when the view is null, so
        // it always shows a dash for the stage, 0/3 for layers and 0/5 for methods in that case,
        // while the domain ratio comes from domainCount and can be above zero.
        SteadyFrameworkDeckHeaderSection(
            isOwn = !compact,
            activeStageTitle = title,
            focusBlock = currentStage,
            kpis = stats,
            onNavigate = onNavigate,
        )

        // 内容
        Column(
            Modifier.padding(FsTheme.space.lg),
            verticalArrangement = Arrangement.spacedBy(FsTheme.space.md),
        ) {
            // With no view, only the placeholder text takes the place of the four sections, and
            // the footer row below is still drawn.
            if (view == null) {
                Text("完成目标选择与渐进建档后，才会生成四大框架当前；不以单次测量决定阶段。",
                    style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f))
            } else {
                // 1 再建
                SteadyFrameworkDeckRebuildSection(
                    view = view,
                    done = compact,
                    current = stageIndex,
                    block = currentStage,
                    onNavigate = onNavigate,
                )

                // 2 三层
                SteadyFrameworkDeckLayersSection(
                    view = view,
                    compact = compact,
                    onNavigate = onNavigate,
                )

                // 3 四域
                SteadyFrameworkDeckHdebSection(
                    view = view,
                    index = domainCount,
                    domainAvailable = domainAvailable,
                    onNavigate = onNavigate,
                )

                // 4 五法
                SteadyFrameworkDeckMethodsSection(
                    view = view,
                    isComplete = compact,
                    completed = methodsCovered,
                    methodProgress = methodProgress,
                    onNavigate = onNavigate,
                )
            }

            // 底部链接
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                // This link calls onOpenFullModel instead of onNavigate, so it needs no route
                // string.
                Text("完整模型 ›", style = FsTheme.type.captionXs,
                    color = FsTheme.colors.brand, fontWeight = FontWeight.Medium,
                    modifier = Modifier.clickable { onOpenFullModel() })
                // The weighted spacer pushes the device label to the right edge, where it stays on
                // one line and is cut with an ellipsis.
                Spacer(Modifier.weight(1f))
                Text(deviceLabel, style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f),
                    maxLines = 1, overflow = TextOverflow.Ellipsis,
                    textAlign = TextAlign.End)
            }
        }
    }
}

/**
 * Each row is drawn in list order, and a row's position alone sets its number and circle colour.
 */
@Composable
fun SteadyServiceChainCard(
    rows: List<SteadyChainRow>,
    onNavigate: (String) -> Unit,
    compact: Boolean = false,
    modifier: Modifier = Modifier,
) {
    Box(modifier) {
        FsSectionCard("特色服务流程") {
            Text("科普 → 方案 → 服务 → 套餐 → 单品", style = FsTheme.type.captionXs,
                color = FsTheme.colors.inkA(0.45f))
            // Numbers start at one from idx, and only the first row gets the filled brand circle
            // with text in the contrast colour.
            rows.forEachIndexed { idx, row ->
                Row(
                    Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(8.dp))
                        .clickable { onNavigate(row.route) }
                        .padding(vertical = 8.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // 序号圆圈
                    Box(
                        Modifier.size(24.dp).clip(CircleShape)
                            .background(if (idx == 0) FsTheme.colors.brand else FsTheme.colors.brandSoft),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text("${idx + 1}", style = FsTheme.type.captionXs,
                            color = if (idx == 0) FsTheme.colors.onBrandText else FsTheme.colors.brand,
                            fontWeight = FontWeight.SemiBold)
                    }
                    // Weight 1f gives this text column all the width left over, which keeps the
                    // arrow icon at the end of the row.
                    Column(Modifier.weight(1f).padding(start = 8.dp)) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(row.title, style = FsTheme.type.bodySm, fontWeight = FontWeight.SemiBold,
                                color = FsTheme.colors.inkA(0.85f))
                            Spacer(Modifier.width(8.dp))
                            FsStatusChip(row.badge, FsTone.Jade)
                        }
                        Text(row.headline, style = FsTheme.type.captionXs,
                            color = FsTheme.colors.inkA(0.65f),
                            maxLines = 2, overflow = TextOverflow.Ellipsis,
                            modifier = Modifier.padding(top = 1.dp))
                        // The reason line is hidden in compact mode and whenever row.why is empty
                        // or only whitespace.
                        if (!compact && row.why.isNotBlank()) {
                            Text(row.why, style = FsTheme.type.captionXs,
                                color = FsTheme.colors.inkA(0.45f),
                                maxLines = 2, overflow = TextOverflow.Ellipsis,
                                modifier = Modifier.padding(top = 1.dp))
                        }
                    }
                    // The arrow is decorative, so its content description is null.
                    Icon(Icons.Default.KeyboardArrowRight, null, Modifier.padding(top = 2.dp).size(14.dp),
                        tint = FsTheme.colors.inkA(0.25f))
                }
            }
            // This footnote is drawn even when rows is empty.
            Text("顺序是先理解、再执行、后购买；单品须六步适配，待补项不直接等于购买需求。",
                style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f))
        }
    }
}

/*
 * Renders a read-only card that compares how far shared base tasks have been carried out with the
 * state of the disease-side paths. The caller supplies every count and list. The composable holds
 * no state and derives nothing beyond list sizes and per-row labels. Top to bottom, it shows two
 * equal summary tiles, a fixed legend of evidence-level chips, one row per shared task, one row
 * per disease layer, and two lines of footer text.
 */
package com.vellenex.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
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
import androidx.compose.ui.unit.sp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.domain.theory.SleepFoundationRegistry

/**
 * completedCount and sufficientCount are displayed exactly as passed and are not recounted from
 * sharedCoverage. diseaseLayers drives the per-layer list, while purchasedDiseases and
 * activeDiseases only supply the sizes in the right-hand tile.
 */
@Composable
fun ExecutionCoverageSection(
    sharedCoverage: List<SharedCoverage>,
    completedCount: Int,
    sufficientCount: Int,
    diseaseLayers: List<SleepFoundationRegistry.MultiDiseaseLayer>,
    purchasedDiseases: List<SleepFoundationRegistry.MultiDiseaseLayer>,
    activeDiseases: List<SleepFoundationRegistry.MultiDiseaseLayer>,
) {
    // The card gets a fixed title, and its header slot holds a neutral chip that labels the whole
    // section as read-only.
    FsSectionCard(
        "基础 vs 疾病执行覆盖",
        { FsStatusChip("只读", FsTone.Neutral) },
    ) {
        // 双栏边界：基础共享任务 vs 疾病专属区
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Both tiles use weight(1f), so they split the row width equally after the 8 dp gap.
            // clip comes before background so the tinted fill follows the rounded card corners.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .clip(RoundedCornerShape(FsTheme.shape.card))
                    .background(FsTheme.colors.brandSoft.copy(alpha = 0.6f))
                    .border(1.dp, FsTheme.colors.brand.copy(alpha = 0.25f), RoundedCornerShape(FsTheme.shape.card))
                    .padding(10.dp),
            ) {
                Text("基础侧 · 共享任务", color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs)
                // The numerator comes from completedCount and the denominator from the list size.
                // For example, 3 completed out of 5 shared items shows "3/5", and an empty list
                // with zero completed shows "0/0".
                Text(
                    text = "$completedCount/${sharedCoverage.size}",
                    style = FsTheme.type.headingSm.copy(fontWeight = FontWeight.SemiBold),
                    color = FsTheme.colors.brandDark,
                    modifier = Modifier.padding(top = 4.dp),
                )
                Text("今日已记录完成", color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs)
                // The sufficient count is printed as given. The surrounding text says that the
                // remaining completed items are self-reported or backfilled and are shown as
                // having insufficient evidence.
                Text(
                    text = "证据充分 ${sufficientCount} 项；其余为自报或补记，标证据不足。",
                    color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs,
                    modifier = Modifier.padding(top = 4.dp),
                )
            }
            Column(
                modifier = Modifier
                    .weight(1f)
                    .clip(RoundedCornerShape(FsTheme.shape.card))
                    .background(FsTheme.colors.card)
                    .border(1.dp, FsTheme.colors.hairline, RoundedCornerShape(FsTheme.shape.card))
                    .padding(10.dp),
            ) {
                Text("疾病侧 · 已购/在服路径", color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs)
                // The fraction reads active over purchased: one active path out of two purchased
                // shows "1/2". Nothing here checks that the numerator stays within the
                // denominator.
                Text(
                    text = "${activeDiseases.size}/${purchasedDiseases.size}",
                    style = FsTheme.type.headingSm.copy(fontWeight = FontWeight.SemiBold),
                    color = FsTheme.colors.goldDeep,
                    modifier = Modifier.padding(top = 4.dp),
                )
                Text("在服 / 已购", color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs)
                // With no active paths, the tile explains that shared items are folded into the
                // base side. Otherwise it names the active count and states that no completion
                // rate is inferred without independent collection.
                Text(
                    text = if (activeDiseases.isEmpty()) "尚无在服疾病侧路径；共享条目并入基础，不重复计数。" else
                        "在服 ${activeDiseases.size} 条疾病侧路径；与基础共享的任务只计一次，无独立采集时不推算完成率。",
                    color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs,
                    modifier = Modifier.padding(top = 4.dp),
                )
            }
        }

        // 覆盖等级 chips（自报 / 补记 / 可信 / 不足）
        FlowRow(
            modifier = Modifier.padding(top = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            // These legend chips are static and do not depend on any parameter. Gold marks
            // self-reported and backfilled entries, Jade marks wearable or automatic sources, and
            // Risk marks missing or blocked data.
            FsStatusChip("自报 · manual_other", FsTone.Gold)
            FsStatusChip("补记 · manual_fix", FsTone.Gold)
            FsStatusChip("可信 · wearable / auto", FsTone.Jade)
            FsStatusChip("不足 · missing / blocked", FsTone.Risk)
        }

        // 共享条目逐项执行覆盖
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 8.dp)
                .clip(RoundedCornerShape(FsTheme.shape.chip))
                .background(FsTheme.colors.cardAlt)
                .border(1.dp, FsTheme.colors.hairline, RoundedCornerShape(FsTheme.shape.chip))
                .padding(horizontal = 12.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            Text("基础共享条目执行覆盖", color = FsTheme.colors.inkA(0.8f), style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold))
            // One row is drawn per shared item, in list order. If the list is empty, only the
            // header text appears.
            sharedCoverage.forEach { item ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        "${item.title} · ${item.itemId}",
                        modifier = Modifier.weight(1f),
                        color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs,
                    )
                    // The checks run in order, so sufficient wins over done: a sufficient item
                    // shows Jade whatever its done flag is. A done but insufficient item shows
                    // Gold, and anything else shows a neutral "not completed" chip. The label and
                    // the tone use the same conditions, so they always stay paired.
                    FsStatusChip(
                        if (item.sufficient) "证据充分"
                        else if (item.done) "证据不足"
                        else "未完成",
                        if (item.sufficient) FsTone.Jade
                        else if (item.done) FsTone.Gold
                        else FsTone.Neutral,
                    )
                }
            }
        }

        // 疾病侧 layers（未购=不生成；在服但无独立任务）
        Column(modifier = Modifier.padding(top = 8.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            // This list covers every layer passed in, whether or not it was purchased.
            diseaseLayers.forEach { layer ->
                val (label, tone) = when {
                    // Unpurchased layers are tested first, so even if such a layer's status
                    // contains the active marker, it still shows "not generated".
                    !layer.purchased -> "不生成在服阶段" to FsTone.Neutral
                    // The test is a substring match on the status text, not an equality check.
                    layer.status.contains("在服") -> "数据不足 · 无独立任务" to FsTone.Gold
                    else -> "未启动 · 无执行数据" to FsTone.Neutral
                }
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(FsTheme.shape.chip))
                        .background(FsTheme.colors.controlBg.copy(alpha = 0.5f))
                        .padding(horizontal = 8.dp, vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        "${layer.name} · ${layer.status}",
                        modifier = Modifier.weight(1f),
                        color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs,
                    )
                    FsStatusChip(label, tone)
                }
            }
        }

        // The footer states the counting rules the tiles follow: base tasks come first, shared
        // items are counted once, and process and outcome are never merged into a total score.
        Text(
            text = "基础任务优先执行；基础与睡眠路径共享的条目只计一次。疾病侧无独立采集时不推算完成率，标记为「数据不足」；过程与结果不合成总分。",
            color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs.copy(lineHeight = 18.sp),
        )
        // A fixed disclaimer that the data is read-only, comes from local samples, and does not
        // replace diagnosis.
        Text("只读本机样本 · 不替代诊断", color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
    }
}

/*
 * Renders a prescription's framework text and its acupuncture points as Compose UI.
 * RxFrameworkCards splits the framework string into segments and pairs each one by position with a
 * fixed label and hint. AcupuncturePointTable either shows a locked notice through RxBulletPanel
 * or groups the dose's points by role, with AcupuncturePointRow drawing each point. All colours
 * and text styles come from FsTheme.
 */
package com.vellenex.app.ui.prescriptions

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.domain.theory.SteadyPrescriptionRegistry

/**
 * 按“；”拆分框架文本，每段渲染为带标签与提示的卡片；段内“：”之后为正文。
 */
@Composable
fun RxFrameworkCards(framework: String) {
    // Splits on the full-width semicolon, and blank pieces are dropped after trimming, so "a；；b；"
    // gives two parts and the label and hint indices count only the kept parts.
    val parts = framework.split("；").map { it.trim() }.filter { it.isNotEmpty() }
    if (parts.isEmpty()) return
    // Labels and hints are matched to parts by index; a fifth part gets the fallback label "框架"
    // and no hint line.
    val labels = listOf("神论三层", "四位一体", "五法协同", "稳态重建")
    val hints = listOf(
        "整体状态 → 指标关联 → 每项具体指标",
        "神（情绪）/ 食（饮食）/ 境（作息环境）/ 体（体征）四类资料",
        "安神 / 解郁 / 开窍 / 定志 / 养正 五类可执行动作",
        "6 个阶段：选目标 → 建基线 → 方案 → 复盘 → 稳住 → 总结",
    )
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        parts.forEachIndexed { i, p ->
            val lbl = labels.getOrNull(i) ?: "框架"
            // Only the first full-width colon splits, so "A：B：C" shows "B：C"; with no colon the
            // whole segment is used as the body.
            val body = p.substringAfter("：", p)
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(10.dp))
                    .background(FsTheme.colors.paper)
                    .border(1.dp, FsTheme.colors.hairline, RoundedCornerShape(10.dp))
                    .padding(horizontal = 12.dp, vertical = 8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                FsChip(lbl, tone = FsTone.Jade)
                Spacer(Modifier.width(8.dp))
                // The weight gives the text column whatever width the chip and spacer leave, so
                // long bodies wrap instead of pushing the row wider.
                Column(Modifier.weight(1f)) {
                    Text(body, style = FsTheme.type.captionXs.copy(lineHeight = 18.sp), color = FsTheme.colors.inkA(0.65f))
                    // A hint line appears only for the first four parts, the ones that have an
                    // entry in hints.
                    hints.getOrNull(i)?.let {
                        Text(it, style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f))
                    }
                }
            }
        }
    }
}

/**
 * 穴位表：按穴位角色分组渲染，每行标注名称、编码、侧别、操作、深度与留针时间。
 * 不可见时只显示锁定说明（处方过期或待医师评估 / 签署）。
 */
@Composable
fun AcupuncturePointTable(
    dose: SteadyPrescriptionRegistry.AcupunctureDose,
    visible: Boolean,
    status: SteadyPrescriptionRegistry.RxStatus? = null,
) {
    // When hidden, nothing from dose is shown; only Expired gets its own message, and every other
    // status, including null, gets the pending-signature text.
    if (!visible) {
        RxBulletPanel(
            title = "穴位组合不可见",
            lines = listOf(
                if (status == SteadyPrescriptionRegistry.RxStatus.Expired) {
                    "处方已过期，须医师重新评估并签署。"
                } else {
                    "待医师评估 / 待签署：不展示可执行穴位组合，不提供执行或购买入口。"
                },
            ),
            tone = FsTone.Gold,
            icon = Icons.Filled.Lock,
        )
        // Returning here keeps the point groups from being composed under the locked notice.
        return
    }
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // Groups appear in the declaration order of the role enum, not in the order the dose lists
        // its points.
        SteadyPrescriptionRegistry.AcupuncturePointRole.entries.forEach { role ->
            val pts = dose.pointsOf(role)
            // A role with no points is skipped, so no empty header box is drawn.
            if (pts.isEmpty()) return@forEach
            Column(
                Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(10.dp))
                    .border(1.dp, FsTheme.colors.hairline, RoundedCornerShape(10.dp)),
            ) {
                Row(
                    Modifier
                        .fillMaxWidth()
                        .background(FsTheme.colors.cardAlt)
                        .padding(horizontal = 8.dp, vertical = 4.dp),
                ) {
                    Text(role.label, style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold), color = FsTheme.colors.brand)
                    // The weighted spacer pushes the point count to the right edge of the header
                    // row.
                    Spacer(Modifier.weight(1f))
                    Text("${pts.size} 穴", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f))
                }
                pts.forEach { p -> AcupuncturePointRow(p) }
            }
        }
    }
}

@Composable
private fun AcupuncturePointRow(point: SteadyPrescriptionRegistry.AcupuncturePoint) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 8.dp, vertical = 4.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Fixed widths for the name and code columns keep them lined up from row to row; a longer
        // name wraps within its 64dp.
        Text(
            point.name,
            modifier = Modifier.width(64.dp),
            style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium),
            color = FsTheme.colors.ink,
        )
        Text(
            point.code,
            modifier = Modifier.width(54.dp),
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.brand,
        )
        // This detail text takes the remaining width, and its values are inserted as they are,
        // with fixed "mm" and "min" units.
        Text(
            "${point.side.label} · ${point.technique} · 深 ${point.depthMm}mm · 留针 ${point.retentionMin}min",
            modifier = Modifier.weight(1f),
            style = FsTheme.type.captionXs.copy(lineHeight = 16.sp),
            color = FsTheme.colors.inkA(0.65f),
        )
    }
}

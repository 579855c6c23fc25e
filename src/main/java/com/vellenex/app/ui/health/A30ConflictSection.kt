/*
 * Renders a warning card that lists three kinds of detected problems: missing data items, SKUs
 * that appear in more than one order, and time windows where required tasks from different
 * pathways overlap. Each kind gets its own headed block, shown only when its input is non-empty.
 * The caller computes every input; this function only formats them, and uses instances solely to
 * turn overlapping tasks into pathway names. A medical disclaimer always shows. After it comes
 * either a no-conflict note or a ticket button that passes the route "app/support" to onOpen.
 */
package com.vellenex.app.ui.health

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.vellenex.app.core.design.FsIcons
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.data.journey.PackageInstance
import com.vellenex.app.data.model.Task
import com.vellenex.app.data.model.TimeWindow

/**
 * 冲突与待补数据：待补资料、重复用品、时间窗叠加识别。
 */
@Composable
internal fun A30ConflictSection(
    missing: List<String>,
    duplicateProducts: Map<String, List<Pair<String, String>>>,
    timeOverlaps: Map<TimeWindow, List<Task>>,
    instances: List<PackageInstance>,
    onOpen: (String) -> Unit,
) {
    FsSectionCard(
        title = "冲突与待补数据",
        icon = {
            Icon(
                FsIcons.FIcWarn,
                contentDescription = null,
                tint = FsTheme.colors.goldDeep,
                modifier = Modifier.size(17.dp),
            )
        },
    ) {
        if (missing.isNotEmpty()) {
            Text(
                text = "还需要补的数据",
                style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
                color = FsTheme.colors.goldDeep,
            )
            // Only the first six items are listed; with 9 items, six lines appear here and the
            // overflow line reports the remaining 3.
            missing.take(6).forEach { item ->
                Text(
                    text = "· $item",
                    style = FsTheme.type.captionXs,
                    color = FsTheme.colors.inkA(0.65f),
                )
            }
            if (missing.size > 6) {
                Text(
                    text = "· 另有 ${missing.size - 6} 项待补资料",
                    style = FsTheme.type.captionXs,
                    color = FsTheme.colors.inkA(0.45f),
                )
            }
            // Each block ends with an 8dp spacer so that consecutive blocks stay visually
            // separated.
            Spacer(Modifier.height(8.dp))
        }
        if (duplicateProducts.isNotEmpty()) {
            Text(
                text = "重复用品",
                style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
                color = FsTheme.colors.goldDeep,
            )
            // The count is the number of distinct second components in the pairs; for example,
            // pairs [(a,"X"),(b,"X"),(c,"Y")] give 2.
            duplicateProducts.forEach { (sku, pairs) ->
                val names = pairs.map { it.second }.distinct()
                Text(
                    text = "· 单品 $sku 出现在 ${names.size} 笔订单中，建议核对是否重复购买",
                    style = FsTheme.type.captionXs,
                    color = FsTheme.colors.inkA(0.65f),
                )
            }
            Spacer(Modifier.height(8.dp))
        }
        if (timeOverlaps.isNotEmpty()) {
            Text(
                text = "时间窗叠加",
                style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
                color = FsTheme.colors.goldDeep,
            )
            // Each map entry yields one line, using the window's name and its task count.
            timeOverlaps.forEach { (window, tasks) ->
                Text(
                    text = "· ${window.name} 有 ${tasks.size} 项必做任务跨病种叠加，建议简化或错峰",
                    style = FsTheme.type.captionXs,
                    color = FsTheme.colors.inkA(0.65f),
                )
            }
            // 受影响病种与不受影响病种（以 pathwayName 区分）
            val affectedTreatmentIds = timeOverlaps.values.flatten()
                .mapNotNull { task -> instances.firstOrNull { it.id == task.packageInstanceId }?.pathwayName }
                .distinct()
            // Affected names come from matching each overlapping task's packageInstanceId to the
            // first instance with that id, and tasks with no matching instance are dropped.
            // Unaffected names are every distinct pathway name of instances that is not in the
            // affected list.
            val unaffectedTreatmentIds = instances.map { it.pathwayName }
                .distinct()
                .filterNot { it in affectedTreatmentIds.toSet() }
            // If no overlapping task matched an instance, the placeholder 待确认 appears instead of
            // an empty list.
            Text(
                text = "受影响（需错峰/简化）：${affectedTreatmentIds.ifEmpty { listOf("待确认") }.joinToString("、")}",
                style = FsTheme.type.captionXs,
                color = FsTheme.colors.risk,
            )
            // When every pathway is affected, 无 is shown.
            Text(
                text = "不受影响（照常执行）：${unaffectedTreatmentIds.ifEmpty { listOf("无") }.joinToString("、")}",
                style = FsTheme.type.captionXs,
                color = FsTheme.colors.brand,
            )
            Text(
                text = "冻结范围仅限上述时间窗内的必做任务；不冻结其他病种、不暂停权益、不影响复诊与用药。",
                style = FsTheme.type.captionXs,
                color = FsTheme.colors.inkA(0.45f),
            )
            Spacer(Modifier.height(8.dp))
        }
        // This disclaimer is outside every condition, so it renders even when all inputs are
        // empty.
        Text(
            text = "· 医疗指示/用药冲突由接诊医师、药师按合法主体判断；平台不自动停药、不改医嘱、不合并处方。",
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(0.65f),
        )
        // This condition is the exact negation of the one guarding the ticket button, so the card
        // shows exactly one of the no-conflict note or the button block.
        if (missing.isEmpty() && duplicateProducts.isEmpty() && timeOverlaps.isEmpty()) {
            Text(
                text = "当前未发现可自动识别的冲突；仍需按各病种复盘分别确认。",
                style = FsTheme.type.captionXs,
                color = FsTheme.colors.brand,
            )
        }
        // 存在待处理项时提供专业协调工单入口。
        if (missing.isNotEmpty() || duplicateProducts.isNotEmpty() || timeOverlaps.isNotEmpty()) {
            // The click passes only a route string, and navigation is left to the caller's onOpen.
            FsButtonGhost(
                text = "提交专业协调工单",
                onClick = { onOpen("app/support") },
                modifier = Modifier.fillMaxWidth().padding(top = FsTheme.space.sm),
            )
            Text(
                text = "工单按「服务进度 · 医疗转接」路由当班专业人员；协调结论由专业主体出具，用户端只读。",
                style = FsTheme.type.captionXs,
                color = FsTheme.colors.inkA(0.45f),
                modifier = Modifier.padding(top = 2.dp),
            )
        }
    }
}

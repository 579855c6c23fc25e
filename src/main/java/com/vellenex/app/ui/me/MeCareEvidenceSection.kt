/*
 * Renders the care-and-records group on the Me screen: a label, then one card holding four
 * tappable rows. The medication row fires its own callback, while the other three pass fixed route
 * strings to onNavigate.
 */
package com.vellenex.app.ui.me

import androidx.compose.foundation.layout.Column
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Medication
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.vellenex.app.core.ui.FsGroupLabel
import com.vellenex.app.core.ui.FsListRow
import com.vellenex.app.core.ui.FsSectionCard

@Composable
fun MeCareEvidenceSection(
    onOpenMedication: () -> Unit,
    onNavigate: (String) -> Unit,
) {
    FsGroupLabel("照护与资料", "用药 · 消息 · 单据 · 院报")
    FsSectionCard {
        Column {
            // Only this row has a leading icon. Its null content description marks the icon as
            // decorative for accessibility services.
            FsListRow(
                "我的用药",
                "药史补录；医嘱剂量不可自行改",
                leading = { Icon(Icons.Filled.Medication, null) },
                showChevron = true,
                onClick = onOpenMedication,
            )
            FsListRow(
                "照护消息",
                "医师随访建议与已读确认",
                showChevron = true,
                onClick = { onNavigate("app/clinical/care") },
            )
            // Lab-sheet recognition and the read-only hospital report use separate routes, which
            // keeps recognized results apart from hospital originals.
            FsListRow(
                "检查单据识别",
                "Kimi 视觉确认保存；与戒指趋势分列",
                showChevron = true,
                onClick = { onNavigate("app/health/lab-vision") },
            )
            FsListRow(
                "医院报告（只读）",
                "院外报告原件说明；识别结果不冒充医院系统",
                showChevron = true,
                onClick = { onNavigate("app/health/hospital-report") },
            )
        }
    }
}

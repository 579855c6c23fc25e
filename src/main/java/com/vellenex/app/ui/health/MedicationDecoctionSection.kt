/*
 * Renders one decoction job as a bordered card: a header row with the job id, the linked
 * prescription id and a release-status chip, then bullet lines of organization, process,
 * packaging, storage and staff details, then a closing caption. DecoctionCard reads only the
 * passed DecoctionJob and keeps no state. MedBullet gives each detail line one caption style and a
 * muted default color that callers may override.
 */
package com.vellenex.app.ui.health

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Send
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.mock.DecoctionJob
import com.vellenex.app.data.mock.ReleaseStatus

// ── 代煎 ───────────────────────────────────────────────────────────
@Composable
internal fun DecoctionCard(job: DecoctionJob) {
    // Clipping before the background makes the fill follow the rounded shape, and the border
    // reuses the same radius so the outline and the fill line up.
    Column(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(FsTheme.shape.card))
            .background(FsTheme.colors.card)
            .border(1.dp, FsTheme.colors.hairline, RoundedCornerShape(FsTheme.shape.card))
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(FsTheme.space.sm),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Icon(Icons.Default.Send, null, Modifier.size(16.dp), tint = FsTheme.colors.brand)
            Text(job.id, style = FsTheme.type.bodySm, color = FsTheme.colors.ink)
            Text("对应 " + job.rxId, style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f))
            // The weighted spacer takes up the leftover width, which pushes the status chip to the
            // right end of the row.
            Spacer(Modifier.weight(1f))
            // Only Released maps to the jade "released" label; any other ReleaseStatus falls
            // through to the gold "withheld" label.
            FsStatusChip(
                if (job.releaseStatus == ReleaseStatus.Released) "已放行" else "暂扣",
                tone = if (job.releaseStatus == ReleaseStatus.Released) FsTone.Jade else FsTone.Gold,
            )
        }
        Column(verticalArrangement = Arrangement.spacedBy(4.dp), horizontalAlignment = Alignment.Start) {
            MedBullet("受托机构：${job.entrustOrg} · 质量协议 ${job.qualityProtocol}")
            MedBullet("工艺版本 ${job.deviceProcessVersion} · 包装 ${job.packageCount} 件 · 储存 ${job.storageCondition}")
            MedBullet("煎煮 ${job.operator} · 复核 ${job.reviewer}（分离记录）")
            // The abnormal line shows only when job.abnormal is non-null, drawn in deeper gold; a
            // null value leaves the row out entirely.
            job.abnormal?.let { MedBullet("异常：$it", color = FsTheme.colors.goldDeep) }
        }
        Text(
            "代煎依处方、批准工艺与质量协议执行，是专业服务而非普通物流附加项。",
            style = FsTheme.type.captionXs.copy(lineHeight = 18.sp), color = FsTheme.colors.inkA(0.45f),
        )
    }
}

@Composable
internal fun MedBullet(text: String, color: Color? = null) {
    // A null color falls back to ink at 0.65 alpha, which is stronger than the 0.45 used for the
    // card's captions.
    Text(text, style = FsTheme.type.captionXs.copy(lineHeight = 18.sp),
        color = color ?: FsTheme.colors.inkA(0.65f))
}

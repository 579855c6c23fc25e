/*
 * Renders a prescription item's safety notes and a prescription's signature state as tinted,
 * bordered Compose cards. RxSafetyBlock passes the item's stop conditions and, optionally, its
 * contraindications to RxBulletPanel. RxBulletPanel maps a tone to an accent and soft color pair
 * and draws a titled bullet list. RxSignatureBlock draws a matching card whose colors and header
 * depend on whether a signature exists and the status is Active.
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.domain.theory.SteadyPrescriptionRegistry

/** 停止条件 / 禁忌面板；禁忌部分可通过 [withContraindications] 关闭。 */
@Composable
fun RxSafetyBlock(
    item: SteadyPrescriptionRegistry.RxItem,
    withContraindications: Boolean = true,
) {
    // Each panel appears only when its list has entries, so an item with both lists empty renders
    // nothing.
    if (item.stopConditions.isNotEmpty()) {
        RxBulletPanel("停止条件", item.stopConditions, FsTone.Gold, Icons.Default.Warning)
    }
    // Contraindications need both the flag and content, so passing false hides them even when
    // present, while stop conditions still show.
    if (withContraindications && item.contraindications.isNotEmpty()) {
        RxBulletPanel(
            "禁忌 / 转诊阈值",
            item.contraindications,
            FsTone.Risk,
            Icons.Default.Warning,
        )
    }
}

/**
 * 带小标题 + 符号列表的安全面板；颜色由 [tone] 决定（Risk / Gold，其余用品牌色）。
 */
@Composable
fun RxBulletPanel(
    title: String,
    lines: List<String>,
    tone: FsTone,
    icon: ImageVector = Icons.Default.Info,
) {
    // Risk gives the risk colors, Gold gives deep and soft gold, and any other tone falls back to
    // brand colors. The accent tints the icon, title and bullets, and the soft color fills the
    // card.
    val (accent, soft) = when (tone) {
        FsTone.Risk -> FsTheme.colors.risk to FsTheme.colors.riskSoft
        FsTone.Gold -> FsTheme.colors.goldDeep to FsTheme.colors.goldSoft
        else -> FsTheme.colors.brand to FsTheme.colors.brandSoft
    }
    // Clip comes before background so the fill follows the 10dp corners. The border reuses that
    // shape, and padding comes last so content sits inside the border.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .background(soft.copy(alpha = 0.75f))
            .border(1.dp, accent.copy(alpha = 0.25f), RoundedCornerShape(10.dp))
            .padding(horizontal = 12.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // A null contentDescription marks the icon as decorative next to the title text.
            Icon(icon, contentDescription = null, modifier = Modifier.size(12.dp), tint = accent)
            Spacer(Modifier.width(4.dp))
            Text(
                title,
                color = accent,
                style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
            )
        }
        // One row is drawn per line, in list order. Top alignment keeps the bullet beside the
        // first line when the text wraps.
        lines.forEach { line ->
            Row(verticalAlignment = Alignment.Top) {
                Text("·", color = accent, style = FsTheme.type.captionXs)
                Spacer(Modifier.width(4.dp))
                // Body text uses ink at 80% rather than the accent, so it stands apart from the
                // title.
                Text(
                    line,
                    color = FsTheme.colors.inkA(0.8f),
                    style = FsTheme.type.captionXs.copy(lineHeight = 17.sp),
                )
            }
        }
    }
}

/** 签名块：已签名且状态为 Active 时用品牌色，否则用金色；未签名时只显示状态说明。 */
@Composable
fun RxSignatureBlock(rx: SteadyPrescriptionRegistry.SteadyPrescription) {
    val sig = rx.signature
    // Both a signature and Active status are required. A signed prescription in any other status
    // gets gold colors and the pending header, yet its signature details below still show.
    val signed = sig != null && rx.status == SteadyPrescriptionRegistry.RxStatus.Active
    val accent = if (signed) FsTheme.colors.brand else FsTheme.colors.goldDeep
    val soft = if (signed) FsTheme.colors.brandSoft else FsTheme.colors.goldSoft
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .background(soft.copy(alpha = 0.75f))
            .border(1.dp, accent.copy(alpha = 0.25f), RoundedCornerShape(10.dp))
            .padding(10.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(
                Icons.Default.Lock,
                contentDescription = null,
                modifier = Modifier.size(12.dp),
                tint = accent,
            )
            Spacer(Modifier.width(4.dp))
            Text(
                if (signed) "已签署 · signed_source" else "待医师签署 · 不可自行更改",
                color = accent,
                style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
            )
        }
        // This branch checks only for a signature, unlike the header, which also checks status.
        if (sig != null) {
            Text(
                "医师：${sig.doctorName} · 机构：${sig.org}",
                color = FsTheme.colors.inkA(0.65f),
                style = FsTheme.type.captionXs,
            )
            // A null validUntil is shown as a dash.
            Text(
                "签署 ${sig.signedAt} · 有效至 ${sig.validUntil ?: "—"} · ${sig.scope}",
                color = FsTheme.colors.inkA(0.65f),
                style = FsTheme.type.captionXs,
            )
        } else {
            // With no signature, only this status note appears under the header.
            Text(
                "未签署前只显示状态，不展示可执行穴位/药味；执行由机构记录。",
                color = FsTheme.colors.inkA(0.65f),
                style = FsTheme.type.captionXs,
            )
        }
    }
}

/*
 * Builds the fixed Compose sections of a clinical pharmacy-service screen, each an internal
 * composable that a parent screen places in order. They take no data apart from one navigation
 * callback, and all text is hard-coded Chinese copy styled through FsTheme. Most sections wrap
 * their content in FsSectionCard or in a Box with card background, hairline border and rounded
 * card shape. Only the next-step section produces output, sending route strings to the caller's
 * onNavigate.
 */
package com.vellenex.app.ui.clinical

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsButtonPrimary
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.ui.prescriptions.FsMedicalFoundationNotice

/**
 * Placeholder card for when there is no service order, holding only a faint caption at 0.4 alpha.
 */
@Composable
internal fun ClinicalPharmacyEmptyWorkOrderSection() {
    FsSectionCard(title = "药品服务单") {
        Text(
            "会话驻留 · preview",
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(0.4f),
        )
    }
}

/**
 * Emits the shared medical notice and a bordered card as two siblings, so spacing between them
 * comes from the caller's layout.
 */
@Composable
internal fun ClinicalPharmacyFoundationSection() {
    FsMedicalFoundationNotice()
    // Clip runs before background so the fill follows the rounded corners, and border reuses the
    // same shape so its outline matches the clip.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(FsTheme.shape.card))
            .background(FsTheme.colors.card)
            .border(1.dp, FsTheme.colors.hairline, RoundedCornerShape(FsTheme.shape.card))
            .padding(FsTheme.space.md),
    ) {
        Text(
            "药品服务由合作药房/受托机构服务，平台汇总可追溯记录并提供工单；实际批次、称量、操作与复核记录另存，不随订单改写。",
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(0.8f),
        )
    }
}

/**
 * Uses the same card chrome as the foundation section but with lg padding instead of md.
 */
@Composable
internal fun ClinicalPharmacyNoActiveSection() {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(FsTheme.shape.card))
            .background(FsTheme.colors.card)
            .border(1.dp, FsTheme.colors.hairline, RoundedCornerShape(FsTheme.shape.card))
            .padding(FsTheme.space.lg),
    ) {
        // Text is centered and given full width, because centering only spans the card when the
        // text fills it.
        Text(
            "暂无在途药品服务单；处方审方通过并确认服务后，调配与代煎进度将显示在这里",
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(0.45f),
            textAlign = TextAlign.Center,
            modifier = Modifier.fillMaxWidth(),
        )
    }
}

/**
 * Lists the cancellation limits as three bullets, each bullet mark at 0.55 alpha.
 */
@Composable
internal fun ClinicalPharmacyCancelRulesSection() {
    FsSectionCard(title = "取消与不可逆节点") {
        BulletRow(
            "已签收、已使用或已完成性追溯记录的药品服务不以处方状态回退；",
            FsTheme.colors.inkA(0.55f),
        )
        BulletRow(
            "审包/调配开始后仅支持有限异常关闭，不支持普通取消；",
            FsTheme.colors.inkA(0.55f),
        )
        BulletRow(
            "取消不会回滚合作药房、批次、操作与复核记录；",
            FsTheme.colors.inkA(0.55f),
        )
    }
}

/**
 * Passes the three boundary statements to DeepPanel, then adds a footnote outside that panel.
 */
@Composable
internal fun ClinicalPharmacyResponsibilitySection() {
    DeepPanel(
        title = "责任边界",
        items = listOf(
            "药房调配记录不由客服改写；处方与实际服务差异阻断发出；",
            "质量事件未结案前暂停关联放行；",
            "平台不以「物流已签收」作为药品服务质控完成证据。",
        ),
    )
    // Inset horizontally by xs so the footnote sits slightly in from the panel edges.
    Text(
        "配送环节仅展示储运条件与追溯信息，物流详情由服务主体提供。",
        style = FsTheme.type.captionXs,
        color = FsTheme.colors.inkA(0.45f),
        modifier = Modifier.padding(horizontal = FsTheme.space.xs),
    )
}

/**
 * onNavigate receives plain route strings, which the caller must map to destinations.
 */
@Composable
internal fun ClinicalPharmacyNextStepSection(onNavigate: (String) -> Unit) {
    FsSectionCard(title = "下一步") {
        Text(
            "药品服务完成后，用药提醒与代煎进度在「我的用药」；处方核验与审方记录在「处方中心」。",
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(0.65f),
        )
        // Both buttons take weight 1f, so they split the row width evenly after the sm gap.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = FsTheme.space.sm),
            horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm),
        ) {
            FsButtonPrimary(
                text = "查看我的用药",
                onClick = { onNavigate("app/medication") },
                modifier = Modifier.weight(1f),
            )
            FsButtonGhost(
                text = "回处方中心",
                onClick = { onNavigate("app/clinical/rx") },
                modifier = Modifier.weight(1f),
            )
        }
    }
}

/**
 * Bullet row whose mark takes the given color while the body text always uses 0.8 alpha.
 */
@Composable
private fun BulletRow(text: String, color: Color) {
    Row(
        modifier = Modifier.padding(vertical = 2.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // The mark has a fixed 12dp width so wrapped lines of every bullet start in the same
        // column.
        Text(
            "·",
            style = FsTheme.type.captionXs,
            color = color,
            modifier = Modifier.width(12.dp),
        )
        // weight(1f) gives the body the rest of the row, so long text wraps instead of
        // overflowing.
        Text(
            text,
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(0.8f),
            modifier = Modifier.weight(1f),
        )
    }
}

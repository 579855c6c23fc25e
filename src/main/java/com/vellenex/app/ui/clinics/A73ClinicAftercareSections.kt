/*
 * Renders two cards for a clinic screen: one with the clinic's cancellation policy, a fixed
 * informed-consent statement and a toggle chip, and one with fixed guidance text and buttons that
 * pass route strings to the caller. Neither function holds state, so the caller owns the consent
 * flag and the navigation.
 */
package com.vellenex.app.ui.clinics

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.data.tcm.TcmClinic

/**
 * The chip only reflects consentNoticed, so the caller must flip that value inside onToggleConsent
 * or the chip never changes.
 */
@Composable
internal fun A73ClinicConsentSection(
    clinic: TcmClinic,
    consentNoticed: Boolean,
    onToggleConsent: () -> Unit,
) {
    FsSectionCard(title = "取消规则与知情同意") {
        Text(clinic.cancellationPolicy, style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f))
        Text(
            "知情同意：我已了解本项目由持证机构与医师执行，平台仅提供资料整理与预约协助；诊疗风险、病历与收费由机构负责，紧急情况先就医。",
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(0.65f),
        )
        // One flag picks both label and tone: false shows a gold prompt, true a jade confirmation.
        FsChip(
            if (consentNoticed) "已阅读并同意" else "点击勾选知情同意",
            if (consentNoticed) FsTone.Jade else FsTone.Gold,
            onClick = onToggleConsent,
        )
    }
}

// ──────────────────────────────────────────────────────────────────
// Follow-up — 跳转到处方中心 / 药品服务 / 用药安全 / 服务预约
@Composable
internal fun A73ClinicFollowUpSection(
    onNavigate: (String) -> Unit,
) {
    FsSectionCard(title = "记录回流与后续") {
        Text(
            "治疗记录由机构写入，用户端只读；处方进入处方中心、代煎与调配进入药品服务、不良事件进入用药安全，随访按计划执行。",
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(0.65f),
        )
        // Each button sends a fixed route string, which onNavigate must recognise exactly.
        FsButtonGhost(
            label = "查看我的处方",
            onClick = { onNavigate("app/clinical/rx") },
            modifier = Modifier.fillMaxWidth(),
        )
        FsButtonGhost(
            label = "查看代煎 / 调配进度",
            onClick = { onNavigate("app/clinical/pharmacy") },
            modifier = Modifier.fillMaxWidth(),
        )
        FsButtonGhost(
            label = "提交治疗不良事件",
            onClick = { onNavigate("app/clinical/safety") },
            modifier = Modifier.fillMaxWidth(),
        )
        FsButtonGhost(
            label = "预约随访 / 复诊",
            onClick = { onNavigate("app/booking") },
            modifier = Modifier.fillMaxWidth(),
        )
        // At 0.45 alpha this is fainter than the 0.65 body text, so it reads as a footnote.
        Text(
            "随访时间由机构按治疗计划排期，用户可在服务预约中查看与改期；未按时随访不改变已完成治疗与处方事实。",
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(0.45f),
        )
    }
}

/*
 * Builds the static sections of the clinical drugstore screen: a boundary notice separating drugs
 * from the general store, the prescription preconditions card, an OTC labelling notice and a
 * bottom sheet for OTC consultation requests. The composables share no state; the caller decides
 * where each goes, whether the sheet is shown (through visible) and what submitting or navigating
 * does. Both routes to the online follow-up consultation use the same "app/clinical/consult"
 * string.
 */
package com.vellenex.app.ui.clinical

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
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
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.vellenex.app.core.design.FsGradient
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsButtonPrimary
import com.vellenex.app.core.ui.FsBottomSheet
import com.vellenex.app.core.ui.FsCollapsibleNotice
import com.vellenex.app.core.ui.FsNoticeBar
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.ui.prescriptions.FsMedicalFoundationNotice

@Composable
internal fun ClinicalDrugstoreBoundarySection() {
    Text("药品：非处方药先拟购，和商城购物袋分开；处方药与饮片须审方后下单", color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)

    FsNoticeBar("药品由有效专业决定形成服务项目，不走 AI 选药；带「理论适配档案」的 商品 仅呈现其与病种路径的支持关系与安全边界。", FsTone.Gold)
    FsMedicalFoundationNotice()

    // The modifier order matters: clip comes before background so the gradient follows the rounded
    // card corners, and padding comes last so it insets the content rather than the gradient.
    Box(Modifier.fillMaxWidth().clip(RoundedCornerShape(FsTheme.shape.card)).background(FsGradient.hero()).padding(FsTheme.space.lg)) {
        Row(verticalAlignment = Alignment.Top) {
            // A null content description marks the icon as decorative; the heading next to it
            // carries the meaning.
            Icon(Icons.Default.Info, null, tint = FsTheme.colors.gold, modifier = Modifier.size(16.dp))
            Spacer(Modifier.width(FsTheme.space.sm))
            // weight(1f) gives the text column whatever width is left after the 16dp icon and the
            // spacer, so long lines wrap instead of overflowing the row.
            Column(Modifier.weight(1f), horizontalAlignment = Alignment.Start) {
                Text("药品走药品专用流程，与普通商城严格分离", style = FsTheme.type.heading.copy(fontWeight = FontWeight.Bold), color = FsTheme.colors.onBrandText)
                Text("药品必须通过资格、处方和药师审核后计价及购买；OTC 依其真实类别运行，不自动附加处方要求，也不与健康套餐捆绑。", style = FsTheme.type.captionXs, color = FsTheme.colors.onBrandText.copy(alpha = 0.6f), modifier = Modifier.padding(top = 4.dp))
            }
        }
    }
}

@Composable
internal fun ClinicalDrugstoreRxSection(onNavigate: (String) -> Unit) {
    FsSectionCard("处方药购买前置条件") {
        // Each string becomes one bullet row. Adding or removing entries needs no other change.
        listOf(
            "持有外部有效处方者可直接进入处方核验，不必须在本平台重新问诊；",
            "未审方通过不进入处方药购买流程，资格与网售品类共同检查；",
            "处方药广告与合法信息展示/交易分别处理，本专区不提供处方药促销。",
        ).forEach { line ->
            Row(Modifier.padding(vertical = 2.dp), verticalAlignment = Alignment.Top) {
                // The fixed 12dp bullet column keeps wrapped lines of every item aligned at the
                // same start edge.
                Text("·", style = FsTheme.type.captionXs, color = FsTheme.colors.brand, modifier = Modifier.width(12.dp))
                Text(line, style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.8f), modifier = Modifier.weight(1f))
            }
        }
        // This route is the same one the consult sheet's ghost button opens.
        FsButtonPrimary("前往互联网复诊开方", { onNavigate("app/clinical/consult") }, modifier = Modifier.fillMaxWidth())
    }

    // The first string is the always-visible summary, and the list holds the lines that appear
    // when the notice is expanded.
    FsCollapsibleNotice("续方不自动续购：处方到期后需重新复诊或审方。", listOf(
        "处方到期或疗程结束后，须重新经医师复诊 / 药师审方流程。",
        "平台不提供自动续购、默认续方或按周期自动扣款的药品服务。",
    ), FsTone.Gold)
}

@Composable
internal fun ClinicalDrugstoreOtcNoticeSection() {
    // Border is applied after background with the same rounded shape, so the outline traces the
    // clipped corners, and padding follows so the text sits inside both.
    Box(Modifier.fillMaxWidth().clip(RoundedCornerShape(FsTheme.shape.card)).background(FsTheme.colors.brandSoft).border(1.dp, FsTheme.colors.brand.copy(alpha = 0.15f), RoundedCornerShape(FsTheme.shape.card)).padding(FsTheme.space.md)) {
        Text(
            "OTC 甲/乙类为页面标注，以实际接入资质与药品说明书为准；OTC 按说明书使用，症状持续或不适请先咨询医师/药师，可点商品卡上「用药咨询」。",
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(0.8f),
        )
    }
}

@Composable
internal fun ClinicalDrugstoreConsultSheet(
    visible: Boolean,
    title: String,
    onSubmit: () -> Unit,
    onClose: () -> Unit,
    onNavigate: (String) -> Unit,
) {
    // The sheet keeps no visibility state of its own. Showing and hiding follow the caller's
    // visible flag, and onClose is how dismissal is reported back.
    FsBottomSheet(visible = visible, onClose = onClose, title = title) {
        Text(
            "OTC 用药咨询由合作药房药师提供；提交后生成咨询工单。如症状持续、加重或需调整用药，请走互联网复诊由医师判断。",
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(0.45f),
        )
        // onSubmit is passed through unchanged and does not call onClose, so the caller decides
        // whether the sheet stays open after a submission.
        FsButtonPrimary("提交用药咨询工单", onSubmit, modifier = Modifier.fillMaxWidth().padding(top = FsTheme.space.lg))
        FsButtonGhost("症状持续？前往互联网复诊", {
            // onClose runs before onNavigate, so the caller can hide the sheet before the route
            // changes.
            onClose()
            onNavigate("app/clinical/consult")
        }, modifier = Modifier.fillMaxWidth().padding(top = FsTheme.space.sm))
        Text(
            "取消",
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(0.45f),
            textAlign = TextAlign.Center,
            modifier = Modifier.fillMaxWidth().clickable { onClose() }.padding(vertical = FsTheme.space.md),
        )
    }
}

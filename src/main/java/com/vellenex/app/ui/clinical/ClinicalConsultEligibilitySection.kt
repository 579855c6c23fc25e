/*
 * Draws step four of the clinical flow as one section card. The card stops at a notice when no
 * request id exists. Otherwise it shows the id, the organization and the complaint from the
 * encounter, then branches on the eligibility string. It then lists each pending supplement
 * request with a button that launches submitSupplementRequest in the caller's scope. That call
 * receives the full supplementRequests list and onSupplementRequestsChange along with the single
 * request.
 */
package com.vellenex.app.ui.clinical

import android.content.Context
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsButtonPrimary
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsNoticeBar
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.clinical.ClinicalApi.RemoteSupplementRequest
import com.vellenex.app.data.mock.ClinicalEncounter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 第 4 步：复诊适宜性判断。判断只由医师作出，本页只展示结果（eligible / referred_physical / 其他为判断中），
 * 并列出医师要求补采的资料；仅判断为适宜时才可进入接诊记录。
 */
@Composable
@Suppress("LongParameterList")
internal fun ClinicalConsultEligibilityStep(
    pendingSupplements: List<RemoteSupplementRequest>,
    supplementRequests: List<RemoteSupplementRequest>,
    onSupplementRequestsChange: (List<RemoteSupplementRequest>) -> Unit,
    scope: CoroutineScope,
    context: Context,
    subjectId: String,
    toast: (String) -> Unit,
    eligibility: String,
    submittedId: String?,
    encounter: ClinicalEncounter?,
    onNext: () -> Unit,
    onNavigate: (String) -> Unit,
) {
    FsSectionCard(
        title = "复诊适宜性判断",
        trailing = { FsChip(label = "第 4 步", tone = FsTone.Jade, mono = true) },
    ) {
        // Without a submitted request there is nothing to judge yet.
        if (submittedId == null) {
            FsNoticeBar("尚未提交复诊申请：请先在上一步提交病历资料。", FsTone.Gold)
            // This returns only from the card's content lambda, so the title and the step chip
            // still draw but the header, verdict and supplement cards are skipped.
            return@FsSectionCard
        }
        // The organization is appended after " · " only when it is non-null and not blank. For
        // example, id A1 with org Clinic gives "申请编号 A1 · Clinic", while a null or whitespace org
        // gives "申请编号 A1".
        Text(
            "申请编号 $submittedId" + (encounter?.org?.takeIf { it.isNotBlank() }?.let { " · $it" } ?: ""),
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(0.65f),
        )
        // The complaint line is left out entirely when the encounter, its complaint, or the
        // complaint's text is null or blank.
        encounter?.chiefComplaint?.takeIf { it.isNotBlank() }?.let {
            Text("主诉：$it", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.8f))
        }
        // Matching is exact and case-sensitive, so a value such as "Eligible" falls to the waiting
        // notice.
        when (eligibility) {
            "eligible" -> {
                FsNoticeBar("医师判断：适宜互联网复诊。接诊记录由医师签署后同步。", FsTone.Jade)
                // Only the eligible branch offers onNext, so this step gives no other way forward.
                FsButtonPrimary("下一步：查看接诊记录", onClick = onNext, modifier = Modifier.fillMaxWidth())
            }
            "referred_physical" -> {
                FsNoticeBar("医师判断：本次不适宜线上复诊，请转实体机构就诊。", FsTone.Risk)
                // The referral branch goes to a fixed route instead of advancing the flow.
                FsButtonGhost("查看转诊路线", onClick = { onNavigate("app/referral") }, modifier = Modifier.fillMaxWidth())
            }
            else -> FsNoticeBar("医师判断中：是否适宜互联网复诊仅由执业医师本人判断，结果会出现在本步骤。", FsTone.Gold)
        }

        // 医师要求补采的资料：逐条提交后由返回项替换
        pendingSupplements.forEach { req ->
            Column(
                Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(FsTheme.shape.card))
                    .border(1.dp, FsTheme.colors.gold.copy(alpha = 0.35f), RoundedCornerShape(FsTheme.shape.card))
                    .padding(FsTheme.space.md),
            ) {
                // Items are joined with "、". An empty items list leaves only the prefix text.
                Text(
                    "医师请你补充：" + req.items.joinToString("、"),
                    style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
                    color = FsTheme.colors.ink,
                )
                // The note line appears only when the note has non-whitespace text.
                if (req.note.isNotBlank()) {
                    Text(req.note, style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f), modifier = Modifier.padding(top = 2.dp))
                }
                FsButtonGhost(
                    "已补充，提交给医师",
                    onClick = {
                        scope.launch {
                            // Each tap launches a new coroutine in the passed scope, so the work
                            // is tied to that scope's lifetime and not to this composable's.
                            submitSupplementRequest(context, subjectId, req, onSupplementRequestsChange, supplementRequests, toast)
                        }
                    },
                    modifier = Modifier.fillMaxWidth().padding(top = 4.dp),
                )
            }
        }
    }
}

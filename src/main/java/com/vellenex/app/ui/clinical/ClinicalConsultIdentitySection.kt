/*
 * Renders an identity-verification card for one subject and runs a two-step exchange with
 * ClinicalApi. When the card appears, or when subjectId changes, it reads the stored status. If
 * the subject is not verified, it shows a form whose submit button calls verifyIdentity. The
 * verified flag belongs to the caller: this code only reads the parameter and reports results
 * through onVerifiedChange. Local state holds the loading and submitting flags, the error text,
 * the pass and expiry timestamps, and the form inputs. The card body picks one of three views in
 * order: a loading line, a verified summary, or the form.
 */
package com.vellenex.app.ui.clinical

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsButtonPrimary
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsField
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.core.ui.LocalFsToast
import com.vellenex.app.data.clinical.ClinicalApi
import kotlinx.coroutines.launch

@Composable
fun ClinicalConsultIdentitySection(
    subjectId: String,
    verified: Boolean,
    onVerifiedChange: (Boolean) -> Unit,
) {
    val context = LocalContext.current
    val toast = LocalFsToast.current
    val scope = rememberCoroutineScope()
    // Starts true so the first frame shows the loading line rather than flashing the form before
    // the status call returns.
    var loading by remember { mutableStateOf(true) }
    var statusText by remember { mutableStateOf("") }
    var expiredAt by remember { mutableStateOf<String?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    var submitting by remember { mutableStateOf(false) }

    // Holds one of the three keys offered by the selector row below and is sent unchanged to
    // verifyIdentity. It defaults to the first option.
    var idType by remember { mutableStateOf("id_card") }
    var idNumber by remember { mutableStateOf("") }
    var realName by remember { mutableStateOf("") }

    // Keyed on subjectId, so a new subject cancels any running read and starts over. The resets
    // clear the previous subject's timestamps and error, and onVerifiedChange(false) makes the
    // parent drop its old flag before the new status arrives. realName and idNumber are not reset
    // here.
    LaunchedEffect(subjectId) {
        loading = true
        statusText = ""
        expiredAt = null
        error = null
        onVerifiedChange(false)
        // With no session the status call is skipped and the form shows an error. loading has to
        // be cleared here because the early return skips the final assignment.
        if (!ClinicalApi.hasSession(context)) {
            loading = false
            error = "未登录：请先登录后再进行实名核身"
            return@LaunchedEffect
        }
        // On failure the flag stays false from the reset above, so the form appears with the error
        // text. loading is cleared after either outcome.
        ClinicalApi.identityStatus(context, subjectId)
            .onSuccess {
                onVerifiedChange(it.verified)
                statusText = it.verifiedAt ?: ""
                expiredAt = it.expiresAt
                error = null
            }
            .onFailure { error = it.message ?: "核身状态读取失败" }
        loading = false
    }

    FsSectionCard(
        title = "实名核身",
        trailing = {
            FsChip(
                text = if (verified) "已通过" else "待完成",
                tone = if (verified) FsTone.Jade else FsTone.Gold,
                compact = true,
            )
        },
    ) {
        // return@FsSectionCard ends only the card's content lambda. The chip in trailing still
        // renders.
        if (loading) {
            Text("正在读取核身状态…", color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
            return@FsSectionCard
        }

        // Branches on the caller's verified parameter, not on local state, so the summary appears
        // only once the parent passes the reported value back down.
        if (verified) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(FsTheme.shape.card))
                    .background(FsTheme.colors.cardAlt)
                    .padding(FsTheme.space.md),
            ) {
                Icon(
                    imageVector = Icons.Default.CheckCircle,
                    contentDescription = null,
                    tint = FsTheme.colors.brand,
                    modifier = Modifier.size(16.dp),
                )
                Spacer(Modifier.width(8.dp))
                Column {
                    Text("已完成实名核身", color = FsTheme.colors.ink, style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold))
                    // For a timestamp shaped like yyyy-MM-ddTHH:mm:ss, take(16) keeps the date
                    // plus hours and minutes, and the T becomes a space. The expiry keeps only its
                    // first 10 characters, the date part. If both values are empty, the blank
                    // result falls back to a fixed notice.
                    val detail = buildString {
                        if (statusText.isNotBlank()) append("通过时间：${statusText.take(16).replace("T", " ")}")
                        expiredAt?.let {
                            // isNotEmpty is called on the buildString receiver, so the separator
                            // is added only when the pass time was appended first.
                            if (isNotEmpty()) append(" · ")
                            append("有效期至：${it.take(10)}")
                        }
                    }.ifBlank { "证件信息仅用于本次核验，平台不保存明文。" }
                    Text(
                        detail,
                        color = FsTheme.colors.inkA(0.65f),
                        style = FsTheme.type.captionXs,
                        modifier = Modifier.padding(top = 4.dp),
                    )
                }
            }
            return@FsSectionCard
        }

        // 未核身表单
        Text(
            "互联网复诊需确认就诊人真实身份。证件号与姓名仅用于核验，平台只保存不可逆核对值。",
            color = FsTheme.colors.inkA(0.65f),
            style = FsTheme.type.captionXs,
        )
        Spacer(Modifier.padding(top = FsTheme.space.sm))
        Row(horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm)) {
            // Each pair maps an API key to its label. Tapping a box sets idType, and selected
            // drives the border, background and text colour.
            listOf(
                "id_card" to "身份证",
                "passport" to "护照",
                "hk_macao" to "港澳台证件",
            ).forEach { (type, label) ->
                val selected = idType == type
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(FsTheme.shape.chip))
                        .border(
                            1.dp,
                            if (selected) FsTheme.colors.brand else FsTheme.colors.inkA(0.2f),
                            RoundedCornerShape(FsTheme.shape.chip),
                        )
                        .background(if (selected) FsTheme.colors.brand.copy(alpha = 0.1f) else FsTheme.colors.card)
                        .clickable { idType = type }
                        .padding(horizontal = 10.dp, vertical = 6.dp),
                ) {
                    Text(
                        label,
                        color = if (selected) FsTheme.colors.brand else FsTheme.colors.inkA(0.65f),
                        style = FsTheme.type.captionXs,
                    )
                }
            }
        }
        Spacer(Modifier.padding(top = FsTheme.space.sm))
        FsField(value = realName, onValueChange = { realName = it }, label = "姓名（与证件一致）")
        Spacer(Modifier.padding(top = FsTheme.space.sm))
        FsField(value = idNumber, onValueChange = { idNumber = it }, label = "证件号码", password = true)

        // Shown only while error is non-null. Both the status read and the submit button clear it
        // before their calls.
        error?.let {
            Spacer(Modifier.padding(top = FsTheme.space.sm))
            Row {
                Icon(
                    imageVector = Icons.Default.Info,
                    contentDescription = null,
                    tint = FsTheme.colors.risk,
                    modifier = Modifier.size(14.dp),
                )
                Spacer(Modifier.width(6.dp))
                Text(it, color = FsTheme.colors.risk, style = FsTheme.type.captionXs)
            }
        }

        Spacer(Modifier.padding(top = FsTheme.space.md))
        // Enabled only when not submitting, the trimmed name has at least 2 characters and the
        // trimmed number has at least 8. For example, " 12345678 " trims to 8 and passes.
        // Disabling while submitting keeps a second tap from sending a duplicate request.
        FsButtonPrimary(
            text = if (submitting) "正在核验…" else "提交实名核身",
            enabled = !submitting && realName.trim().length >= 2 && idNumber.trim().length >= 8,
            modifier = Modifier.fillMaxWidth(),
            onClick = {
                submitting = true
                error = null
                scope.launch {
                    ClinicalApi.verifyIdentity(
                        context,
                        subjectId,
                        idType = idType,
                        idNumber = idNumber.trim(),
                        realName = realName.trim(),
                        // This screen takes no liveness check, so no liveness result is sent.
                        liveness = "",
                    ).onSuccess {
                        // The parent gets the result first, whether it passed or not. A
                        // non-passing response sets the error and leaves onSuccess early, keeping
                        // the inputs so the user can edit and retry.
                        onVerifiedChange(it.verified)
                        if (!it.verified) { error = it.reason ?: "核身未通过，请核对信息后重试"; return@onSuccess }
                        statusText = it.verifiedAt ?: ""
                        expiredAt = it.expiresAt
                        idNumber = ""   // 核身成功立即清空明文证件号
                        toast("实名核身已通过")
                    }.onFailure {
                        error = it.message ?: "核身未通过，请核对信息后重试"
                    }
                    // Runs after both the success and failure paths and re-enables the button.
                    // After a pass the parent's flag swaps the form for the summary.
                    submitting = false
                }
            },
        )
    }
}

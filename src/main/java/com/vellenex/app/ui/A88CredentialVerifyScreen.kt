/*
 * Renders a screen where the user enters a prescription number, asks the cloud service to check
 * its signature, and then sees either an error card or a result card. The input text, a busy flag,
 * the last result and the last error are all kept in remembered Compose state. Pressing the button
 * clears the old outcome, sets the busy flag, and launches a coroutine that calls
 * ClinicalApi.verifyPrescription with the current subject id and the trimmed input. The returned
 * Result fills either result or error, then the busy flag is cleared.
 */
package com.vellenex.app.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.subject.SubjectSession
import com.vellenex.app.core.ui.FsButtonPrimary
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsField
import com.vellenex.app.core.ui.FsScaffold
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.clinical.ClinicalApi
import kotlinx.coroutines.launch
import androidx.compose.runtime.rememberCoroutineScope

/**
 * A88 · 资质与真伪核验：输入处方号，调用云端验签接口，
 * 回传签名是否有效、签署医师、签署时间与审方状态。
 *
 * 只读：验签失败或查验出错时只做提示。
 */
@Composable
fun A88CredentialVerifyScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The id is collected as state, so the value read inside the click handler is the session id
    // current at the moment of the press.
    val subjectId by SubjectSession.currentId.collectAsState()
    var prescriptionId by remember { mutableStateOf("") }
    var checking by remember { mutableStateOf(false) }
    // Holds only the latest outcome; each press resets it to null, so an old card is not left on
    // screen while a new check runs.
    var result by remember { mutableStateOf<ClinicalApi.RemoteRxVerify?>(null) }
    var error by remember { mutableStateOf<String?>(null) }

    FsScaffold(
        title = { Text("资质与真伪核验") },
    ) {
        Column(modifier = Modifier.padding(FsTheme.space.md)) {
            FsSectionCard(
                "输入处方号",
                trailing = {
                    FsChip(
                        text = "只读",
                        tone = FsTone.Jade,
                        compact = true,
                    )
                },
            ) {
                FsField(
                    value = prescriptionId,
                    onChange = { prescriptionId = it },
                    placeholder = "例如 rx-xxxxxxxx",
                )
                Spacer(Modifier.height(FsTheme.space.md))
                FsButtonPrimary(
                    label = if (checking) "正在查验…" else "查验",
                    onClick = {
                        checking = true; error = null; result = null
                        scope.launch {
                            // The input is trimmed, so " rx-1 " is sent as "rx-1"; the enabled
                            // check applies the same trim, so input made only of spaces cannot
                            // start a check.
                            ClinicalApi.verifyPrescription(context, subjectId, prescriptionId.trim())
                                .onSuccess { result = it }
                                .onFailure { error = it.message ?: "查验失败" }
                            // Runs after either branch, which makes the button pressable again.
                            checking = false
                        }
                    },
                    enabled = !checking && prescriptionId.trim().isNotEmpty(),
                    modifier = Modifier.fillMaxWidth(),
                )
            }

            Spacer(Modifier.height(FsTheme.space.md))

            // The error card takes precedence; when both values are null, nothing is shown here.
            when {
                error != null -> FsSectionCard("查验未完成") {
                    Text(error ?: "", style = FsTheme.type.captionXs, color = FsTheme.colors.risk)
                }
                result != null -> {
                    FsSectionCard(
                        title = if (result!!.verified) "签名有效" else "签名无效",
                        trailing = {
                            FsChip(
                                text = if (result!!.verified) "已核验" else "需复核",
                                tone = if (result!!.verified) FsTone.Jade else FsTone.Risk,
                                compact = true,
                            )
                        },
                    ) {
                        // Reads the state once into a local so the body uses one snapshot instead
                        // of repeated non-null assertions.
                        val v = result!!
                        Text(
                            if (v.verified) "该处方内容与签署时一致，未被修改。"
                            else v.reason ?: "验签未通过，请勿据此购药，并联系接诊机构核实。",
                            style = FsTheme.type.captionXs,
                            color = FsTheme.colors.inkA(0.80f),
                        )
                        // The timestamp is cut to its first 16 characters and "T" is replaced by a
                        // space, so yyyy-MM-ddTHH:mm:ss becomes yyyy-MM-dd HH:mm. A missing signer
                        // or time shows a dash.
                        Text(
                            "签署医师：${v.signerId ?: "—"} · 签署时间：${v.signedAt?.take(16)?.replace("T", " ") ?: "—"}",
                            style = FsTheme.type.captionXs,
                            color = FsTheme.colors.inkA(0.65f),
                        )
                        // Only three status strings have their own label; any other value,
                        // including null, is shown as awaiting pharmacist review.
                        Text(
                            "审方状态：" + when (v.reviewStatus) {
                                "approved" -> "已通过审方"
                                "rejected" -> "已拒绝"
                                "returned" -> "已退回"
                                else -> "待药师审方"
                            },
                            style = FsTheme.type.captionXs,
                            color = FsTheme.colors.inkA(0.65f),
                        )
                    }
                }
            }

            Spacer(Modifier.height(FsTheme.space.md))
            // This note does not depend on any state and is always shown below the results area.
            Text(
                "说明：查验只读取签名与状态，不展示处方明细之外的隐私信息；如对结果有疑问，请通过「我的 › 售后与工单」提交核实请求。",
                style = FsTheme.type.captionXs,
                color = FsTheme.colors.inkA(0.45f),
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
}

/*
 * Turns a picked lab-report photo into a list of recognized items, lets the user tick each one,
 * and saves only the ticked items, first to JourneyStore and then to the remote store. The photo
 * flows from the system content picker to a coroutine that reads and Base64-encodes it and calls
 * LabVisionApi, and the returned result drives the candidate card. One shared busy flag covers
 * both recognition and the remote push, and it also drives the 15-second slow hint and the button
 * labels. A manual-entry path can cancel a running recognition or replace recognition entirely
 * when the lab-vision flag is off.
 */
package com.vellenex.app.ui.health

import android.util.Base64
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.analytics.FsAnalytics
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.subject.SubjectSession
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsButtonPrimary
import com.vellenex.app.core.ui.FsScaffold
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.LocalFsToast
import com.vellenex.app.data.journey.JourneyStore
import com.vellenex.app.data.vision.LabVisionApi
import com.vellenex.app.data.vision.LabVisionEvidenceRemote
import com.vellenex.app.domain.care.OpsFeatureFlags
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A94 — Lab document photo → Kimi vision recognition → user confirms each item
 * before it is written to [JourneyStore].
 */
@Composable
fun A94LabVisionScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    val toast = LocalFsToast.current
    val scope = rememberCoroutineScope()
    // The subject id is collected as state, so analytics, the save call and the remote push all
    // read whichever subject is current when they run.
    val subjectId by SubjectSession.currentId.collectAsState()
    val flags by OpsFeatureFlags.state.collectAsState()
    var busy by remember { mutableStateOf(false) }
    var slowHint by remember { mutableStateOf(false) }
    // Stays null until the first successful recognition, and the candidate card shows only while
    // it is non-null.
    var result by remember { mutableStateOf<LabVisionApi.LabVisionResult?>(null) }
    // Items are ticked by name, so two items with the same name tick together and are both
    // submitted.
    var confirmedNames by remember { mutableStateOf(setOf<String>()) }
    var note by remember { mutableStateOf("") }
    // Kept in a remembered holder rather than as Compose state, so storing or clearing the job
    // does not trigger a recomposition.
    val recognizeJob = remember { mutableStateOf<Job?>(null) }

    // Keyed on busy, so each change restarts the effect: a switch to true starts a fresh 15 s
    // timer, and a switch to false cancels any pending timer and clears the hint.
    LaunchedEffect(busy) {
        if (!busy) {
            slowHint = false
            return@LaunchedEffect
        }
        slowHint = false
        // The hint appears only if the same busy period is still running once the delay ends.
        delay(15_000L)
        if (busy) slowHint = true
    }

    // Cancels any running recognition and points the user to manual entry.
    fun recordManualFallback(reason: String) {
        // The job's finally block also sets busy to false, so this cancellation leads to the same
        // end state as a normal finish.
        recognizeJob.value?.cancel()
        recognizeJob.value = null
        busy = false
        slowHint = false
        note = "已选择人工补录；请到指标手填或复诊资料上传原件。"
        FsAnalytics.track(
            "lab_manual_fallback",
            mapOf("reason" to reason, "path_id" to subjectId.take(24)),
        )
        toast(
            when (reason) {
                "flag_off" -> "单据识别已关闭，请人工补录"
                "slow_gt_15s" -> "已切人工补录（识别已取消）"
                else -> "已记录人工补录意图"
            },
        )
    }

    // A null uri means the user dismissed the picker, and nothing changes in that case.
    val pick = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri == null) return@rememberLauncherForActivityResult
        // With the flag off, no bytes are read and no request is sent; the screen goes straight to
        // the manual path with reason "flag_off".
        if (!flags.kimiLabVision) {
            recordManualFallback(reason = "flag_off")
            return@rememberLauncherForActivityResult
        }
        busy = true
        // Clears the previous candidates so the old card disappears while the new request runs.
        result = null
        FsAnalytics.track("lab_upload_start", mapOf("path_id" to subjectId.take(24)))
        val job = scope.launch {
            try {
                // The content stream is read on the IO dispatcher, and a provider that returns no
                // stream yields null.
                val bytes = withContext(Dispatchers.IO) {
                    context.contentResolver.openInputStream(uri)?.use { it.readBytes() }
                }
                // Leaving here still runs the finally block, so busy is reset even when the image
                // cannot be read.
                if (bytes == null || bytes.isEmpty()) {
                    toast("无法读取图片")
                    return@launch
                }
                // NO_WRAP produces a single line with no line breaks in the encoded text.
                val b64 = Base64.encodeToString(bytes, Base64.NO_WRAP)
                // When the resolver reports no type, the image is sent as image/jpeg.
                val mime = context.contentResolver.getType(uri) ?: "image/jpeg"
                val out = LabVisionApi.recognizeLabReport(context, b64, mime, subjectId)
                out.onSuccess { r ->
                    result = r
                    // New candidates start with nothing ticked, so ticks from an earlier image
                    // never carry over.
                    confirmedNames = emptySet()
                    FsAnalytics.track(
                        "lab_kimi_result",
                        mapOf(
                            "ok" to r.ok,
                            "latency_ms" to r.latencyMs,
                            "field_count" to r.items.size,
                        ),
                    )
                    if (r.manualFallback) {
                        FsAnalytics.track(
                            "lab_manual_fallback",
                            mapOf("reason" to "api_fallback", "path_id" to subjectId.take(24)),
                        )
                    }
                    // The toast text is chosen by precedence: manual fallback first, then ok, then
                    // the server note, then a generic "not finished" message.
                    toast(
                        when {
                            r.manualFallback -> "请人工补录检验项"
                            r.ok -> "已识别，请逐项确认"
                            else -> r.note ?: "识别未完成"
                        },
                    )
                }
                // A failure keeps the previous result cleared and records "api_error" as a
                // manual-fallback event.
                out.onFailure { e ->
                    FsAnalytics.track(
                        "lab_manual_fallback",
                        mapOf("reason" to "api_error", "path_id" to subjectId.take(24)),
                    )
                    toast(e.message ?: "识别失败")
                }
            } finally {
                // Runs on success, failure, early return and cancellation alike, so the button
                // never stays locked in the busy state.
                busy = false
                recognizeJob.value = null
            }
        }
        // The job is stored only after launch returns, and it is the handle that
        // recordManualFallback cancels.
        recognizeJob.value = job
    }

    FsScaffold {
        Column(
            Modifier.padding(FsTheme.space.md),
            verticalArrangement = Arrangement.spacedBy(FsTheme.space.md),
        ) {
            FsSectionCard("上传") {
                Text(
                    if (flags.kimiLabVision) "识别开关：开" else "识别开关：关（人工补录）",
                    style = FsTheme.type.captionXs,
                    color = FsTheme.colors.inkA(0.55f),
                )
                Spacer(Modifier.height(8.dp))
                // The click is ignored while busy, so a second pick cannot start during
                // recognition or during the remote push.
                FsButtonPrimary(
                    if (busy) "识别中…" else "选择检查单图片",
                    onClick = { if (!busy) pick.launch("image/*") },
                )
                if (busy) {
                    Spacer(Modifier.height(6.dp))
                    Text(
                        if (slowHint) "仍在识别，可先人工补录；识别返回后仍可核对候选。" else
                            "识别中，通常数十秒；请保持网络畅通。",
                        style = FsTheme.type.captionXs,
                        color = if (slowHint) FsTheme.colors.goldDeep else FsTheme.colors.inkA(0.55f),
                    )
                }
                Spacer(Modifier.height(6.dp))
                // The reason sent becomes "slow_gt_15s" only when busy and the hint are both set;
                // in every other case it is "user_choice".
                FsButtonGhost(
                    if (slowHint && busy) "先人工补录（不等识别）" else "改为人工补录说明",
                    onClick = {
                        val reason = if (busy && slowHint) "slow_gt_15s" else "user_choice"
                        recordManualFallback(reason = reason)
                    },
                )
                if (note.isNotBlank()) {
                    Text(note, style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.55f))
                }
            }

            // The result is copied to a local so the smart cast to non-null holds inside the
            // lambdas below.
            val current = result
            if (current != null) {
                FsSectionCard("识别候选 · 请确认") {
                    Text(
                        "来源 ${current.provider} · ${current.latencyMs}ms · ${current.note ?: ""}",
                        style = FsTheme.type.captionXs,
                        color = FsTheme.colors.inkA(0.5f),
                    )
                    if (current.hospital != null) {
                        Text("机构：${current.hospital}", style = FsTheme.type.bodySm)
                    }
                    // An empty item list shows a warning instead of the submit button, so nothing
                    // can be saved from it.
                    if (current.items.isEmpty()) {
                        Text(
                            "无分项条目。请人工补录，勿把空白当成正常。",
                            style = FsTheme.type.captionXs,
                            color = FsTheme.colors.goldDeep,
                        )
                    } else {
                        current.items.forEach { item ->
                            val checked = item.name in confirmedNames
                            Column(Modifier.padding(vertical = 4.dp)) {
                                Text(
                                    "${item.name}：${item.value ?: "—"} ${item.unit ?: ""}",
                                    style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold),
                                )
                                // Confidence is scaled to a whole percent, so 0.873 is shown as
                                // "87%".
                                Text(
                                    "参考 ${item.refRange ?: "—"} · 置信 ${"%.0f".format(item.confidence * 100)}%" +
                                        if (item.needsReview) " · 需复核" else "",
                                    style = FsTheme.type.captionXs,
                                    color = FsTheme.colors.inkA(0.55f),
                                )
                                // Tapping the button toggles this item's name in the confirmed
                                // set, adding it if it is absent and removing it if it is present.
                                FsButtonGhost(
                                    if (checked) "已确认" else "确认本项",
                                    onClick = {
                                        confirmedNames = if (checked) {
                                            confirmedNames - item.name
                                        } else {
                                            confirmedNames + item.name
                                        }
                                    },
                                )
                            }
                        }
                        Spacer(Modifier.height(6.dp))
                        FsButtonPrimary(
                            "提交已确认项保存",
                            onClick = {
                                if (confirmedNames.isEmpty()) {
                                    toast("请至少确认一项")
                                    return@FsButtonPrimary
                                }
                                if (subjectId.isBlank()) {
                                    toast("请先选择健康主体")
                                    return@FsButtonPrimary
                                }
                                val payload = current.items
                                    .filter { it.name in confirmedNames }
                                    .map {
                                        // The payload is built in the original item order, and
                                        // only the listed fields are copied; confidence and
                                        // refRange are dropped.
                                        JourneyStore.LabVisionConfirmItem(
                                            name = it.name,
                                            value = it.value,
                                            unit = it.unit,
                                            specimenDate = it.specimenDate,
                                            needsReview = it.needsReview,
                                        )
                                    }
                                val localN = JourneyStore.confirmLabVisionItems(
                                    subjectId = subjectId,
                                    items = payload,
                                    requestId = current.requestId,
                                )
                                FsAnalytics.track(
                                    "lab_user_confirm",
                                    mapOf("edited_fields" to payload.size, "local_n" to localN),
                                )
                                if (localN <= 0) {
                                    // When nothing is written locally, the remote push is skipped.
                                    toast("未写入")
                                    return@FsButtonPrimary
                                }
                                busy = true
                                scope.launch {
                                    // The same payload and requestId are pushed remotely, and this
                                    // happens only after the local write has succeeded.
                                    val remote = LabVisionEvidenceRemote.pushConfirmed(
                                        context = context,
                                        subjectId = subjectId,
                                        items = payload,
                                        requestId = current.requestId,
                                    )
                                    // The shared busy flag is reused here, so it also locks the
                                    // picker and can show the slow hint during the push.
                                    busy = false
                                    // When at least one item is synced, the toast reports
                                    // successes over attempts, for example 2/3; otherwise it says
                                    // the save is local only.
                                    if (remote.succeeded > 0) {
                                        toast("已保存 $localN 项；远端同步 ${remote.succeeded}/${remote.attempted}")
                                    } else {
                                        toast("已保存 $localN 项（本机）；远端稍后再试")
                                    }
                                }
                            },
                        )
                    }
                }
            }

            // A static notice states that recognized results are not a diagnosis and that manual
            // entry remains the fallback path.
            FsSectionCard("边界") {
                Text(
                    "识别结果非诊断；确认前不会写入本机 Evidence。人工补录仍保留为兜底路径（见 failure-drill）。",
                    style = FsTheme.type.captionXs,
                    color = FsTheme.colors.inkA(0.55f),
                )
            }
        }
    }
}

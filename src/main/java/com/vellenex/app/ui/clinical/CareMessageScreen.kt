/*
 * Shows the care message threads of the current subject, lets the user switch between threads, and
 * sends replies. Whenever the subject changes, `load` fills `threads` and picks the active thread,
 * and it marks that thread read unless the caller already did. Opening a thread and sending a
 * reply each do their own network call and then reload with auto-read off. The flags `loading`,
 * `error` and `unavailable` decide which of the unavailable card, the empty card or the thread
 * view `FsScaffold` shows.
 */
package com.vellenex.app.ui.clinical

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.analytics.FsAnalytics
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.subject.SubjectSession
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsButtonPrimary
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsEmptyState
import com.vellenex.app.core.ui.FsField
import com.vellenex.app.core.ui.FsNoticeBar
import com.vellenex.app.core.ui.FsScaffold
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.clinical.ClinicalApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** 照护消息：展示与 encounter 绑定的多轮消息，并可回复。 */
@Composable
fun CareMessageScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val subjectId by SubjectSession.currentId.collectAsState()
    var threads by remember { mutableStateOf<List<ClinicalApi.RemoteCareThread>>(emptyList()) }
    var templates by remember { mutableStateOf<List<ClinicalApi.RemoteMessageTemplate>>(emptyList()) }
    // The selection and the unsent draft use rememberSaveable so they survive configuration
    // changes; the list and the status flags are plain remembered state and are rebuilt by the
    // next load.
    var selectedThreadId by rememberSaveable { mutableStateOf<String?>(null) }
    var draft by rememberSaveable { mutableStateOf("") }
    var loading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf<String?>(null) }
    var unavailable by remember { mutableStateOf(false) }
    var sending by remember { mutableStateOf(false) }
    var sendNotice by remember { mutableStateOf<String?>(null) }
    // Holds the running load coroutine so that the next call to `load` can cancel it.
    var loadJob by remember { mutableStateOf<Job?>(null) }

    // With autoRead on, the active thread is marked read and the list is fetched a second time, so
    // unread counts reflect the mark.
    fun load(autoRead: Boolean = true) {
        loading = true; error = null; unavailable = false
        // Only the latest load may update the list; an earlier one still running is cancelled.
        loadJob?.cancel()
        loadJob = scope.launch {
            ClinicalApi.careThreads(context, subjectId)
                .onSuccess { loaded ->
                    threads = loaded
                    // Keeps the previous selection if it is still in the list, otherwise takes the
                    // first thread. For example, if "b" was selected and the reload returns [a,
                    // c], "a" becomes active; an empty list leaves the selection null.
                    val activeThread = loaded.firstOrNull { it.threadId == selectedThreadId } ?: loaded.firstOrNull()
                    selectedThreadId = activeThread?.threadId
                    if (autoRead && activeThread != null) {
                        ClinicalApi.markCareThreadRead(context, subjectId, activeThread.threadId)
                        // If the second fetch fails, the first result stays in place instead of
                        // the list being cleared.
                        threads = ClinicalApi.careThreads(context, subjectId).getOrDefault(loaded)
                    }
                }
                .onFailure {
                    // A missing server feature shows the unavailable card rather than an error.
                    // Other failures are reported only when a session exists, so a logged-out user
                    // falls through to the empty state.
                    when (it) {
                        is ClinicalApi.FeatureUnavailableException -> unavailable = true
                        else -> error = if (ClinicalApi.hasSession(context)) it.message ?: "照护消息加载失败" else null
                    }
                }
            loading = false
        }
    }
    // Marks the chosen thread read first, then reloads with autoRead off because the mark has
    // already been sent.
    fun openThread(thread: ClinicalApi.RemoteCareThread) {
        scope.launch {
            ClinicalApi.markCareThreadRead(context, subjectId, thread.threadId)
            load(autoRead = false)
        }
    }
    // Keyed on subjectId, so switching subject logs the view again, reloads the threads and
    // refetches the patient-role templates. A template failure yields an empty list, which hides
    // the template chips.
    LaunchedEffect(subjectId) {
        FsAnalytics.track("care_message_view")
        load()
        templates = ClinicalApi.messageTemplates(context, "patient").getOrDefault(emptyList())
    }
    // Uses the same fallback as `load`, so the first thread is shown even while selectedThreadId
    // is still null.
    val thread = threads.firstOrNull { it.threadId == selectedThreadId } ?: threads.firstOrNull()
    FsScaffold("照护消息", onBack, loading = loading, error = error, onRetry = { load() }) {
        FsNoticeBar("照护消息用于复诊后的分项随访，不做诊断或开方；如出现胸痛、呼吸困难等急症，请立即就医。", FsTone.Info)
        // Returns early, so neither the thread list nor the reply box is composed.
        if (unavailable) {
            FsSectionCard("照护消息服务暂未开通") {
                FsEmptyState("该能力尚未部署到当前服务", "升级完成后会自动出现，无需重新安装；当前不会伪造会话或已读状态。") {
                    FsButtonGhost("返回医药", onBack)
                }
            }
            return@FsScaffold
        }
        // The empty card appears only after a load that finished without an error; its heading
        // depends on whether a session exists.
        if (threads.isEmpty() && !loading && error == null) {
            FsSectionCard("暂无照护消息") {
                FsEmptyState(
                    if (ClinicalApi.hasSession(context)) "医师尚未发起照护会话" else "登录后可查看照护消息",
                    "医师在复诊后发送的随访建议会出现在这里；也可以从复诊页直接回复。"
                ) { FsButtonGhost("返回医药", onBack) }
            }
            return@FsScaffold
        }
        // The thread switcher appears only when there are at least two threads. Each label is the
        // last six characters of encounterId, then the message count, then the unread count if it
        // is above zero, e.g. "123456 · 4 条 · 未读 2".
        if (threads.size > 1) {
            FsSectionCard("照护会话", trailing = { FsChip("${threads.size} 个", FsTone.Neutral) }) {
                FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    threads.forEach { entry ->
                        FsChip(
                            "${entry.encounterId.takeLast(6)} · ${entry.messages.size} 条" + if (entry.unreadCount > 0) " · 未读 ${entry.unreadCount}" else "",
                            if (entry.threadId == thread?.threadId) FsTone.Jade else FsTone.Neutral,
                            onClick = { selectedThreadId = entry.threadId; sendNotice = null; openThread(entry) }
                        )
                    }
                }
            }
        }
        if (thread != null) {
            FsSectionCard("消息记录", trailing = { if (thread.unreadCount > 0) FsChip("未读 ${thread.unreadCount}", FsTone.Gold) }) {
                if (thread.messages.isEmpty()) Text("该会话暂无消息。", color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.caption)
                thread.messages.forEach { message ->
                    val fromPatient = message.senderRole == "patient"
                    Column(Modifier.fillMaxWidth().padding(vertical = 4.dp), horizontalAlignment = if (fromPatient) Alignment.End else Alignment.Start) {
                        // The corner nearest the sender is 4dp to form the bubble's tail; the same
                        // shape is passed to both clip and border so the outline follows the
                        // clipped edge.
                        Column(
                            Modifier.fillMaxWidth(0.88f).clip(RoundedCornerShape(topStart = 14.dp, topEnd = 14.dp, bottomStart = if (fromPatient) 14.dp else 4.dp, bottomEnd = if (fromPatient) 4.dp else 14.dp))
                                .background(if (fromPatient) FsTheme.colors.brand.copy(alpha = 0.08f) else FsTheme.colors.cardAlt)
                                .border(1.dp, if (fromPatient) FsTheme.colors.brand.copy(alpha = 0.12f) else FsTheme.colors.hairline, RoundedCornerShape(topStart = 14.dp, topEnd = 14.dp, bottomStart = if (fromPatient) 14.dp else 4.dp, bottomEnd = if (fromPatient) 4.dp else 14.dp))
                                .padding(horizontal = 12.dp, vertical = 8.dp)
                        ) {
                            Text(if (fromPatient) "我" else "医师", color = if (fromPatient) FsTheme.colors.brand else FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold))
                            Text(message.body, color = FsTheme.colors.ink, style = FsTheme.type.bodySm, modifier = Modifier.padding(top = 2.dp))
                            // Keeps the first 16 characters of createdAt and replaces "T" with a
                            // space, dropping seconds and zone from an ISO-style timestamp. The
                            // "read" suffix appears only on the user's own messages that have a
                            // readAt.
                            Text(message.createdAt.take(16).replace("T", " ") + if (fromPatient && message.readAt != null) " · 医师已读" else "", color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs, modifier = Modifier.padding(top = 2.dp))
                        }
                    }
                }
            }
            FsSectionCard("回复") {
                if (templates.isNotEmpty()) {
                    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // At most three templates are offered; tapping one replaces the whole
                        // draft with the template body.
                        templates.take(3).forEach { tpl -> FsChip(tpl.title, FsTone.Neutral, onClick = { draft = tpl.body }) }
                    }
                    Spacer(Modifier.height(8.dp))
                }
                FsField(draft, { draft = it }, "描述症状变化或想请医师确认的问题；急症请直接就医", minLines = 3)
                Spacer(Modifier.height(8.dp))
                FsButtonPrimary(if (sending) "发送中…" else "发送回复", {
                    // Ignores taps while a send is in flight or when the draft is only whitespace.
                    if (sending || draft.isBlank()) return@FsButtonPrimary
                    sending = true; sendNotice = null
                    scope.launch {
                        // Sends to the thread displayed when the button was composed, using the
                        // draft text as it is at launch.
                        ClinicalApi.replyCareThread(context, subjectId, thread.threadId, draft)
                            .onSuccess {
                                draft = ""; sendNotice = "已发送给医师"
                                // On success the draft is cleared, and the reload picks up the new
                                // message without marking the thread read again.
                                load(autoRead = false)
                            }
                            .onFailure { sendNotice = it.message ?: "发送失败，请稍后重试" }
                        // Runs after either outcome, so the button becomes usable again even when
                        // the send fails.
                        sending = false
                    }
                })
                // The colour depends only on the text's prefix: the success notice starts with
                // "已发送", and any other text is drawn in the risk colour.
                sendNotice?.let { Text(it, color = if (it.startsWith("已发送")) FsTheme.colors.brand else FsTheme.colors.risk, style = FsTheme.type.captionXs, modifier = Modifier.padding(top = 8.dp)) }
            }
        }
    }
}

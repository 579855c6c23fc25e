/*
 * Renders the record step of a clinical consultation: a replay of the consult record, an
 * outcome-feedback card and a care-message card, stacked in one column. All state is hoisted, so
 * these composables only read their parameters and report edits through the on...Change callbacks
 * the caller supplies. Submitting feedback or a reply launches submitClinicalConsultOutcome or
 * sendCareReply in the caller's CoroutineScope, after first setting a saving or sending flag true
 * through its callback; that same callback is handed to the launched function. The outcome card
 * appears only for a signed encounter with an id, and the care card whenever at least one care
 * thread exists.
 */
package com.vellenex.app.ui.clinical

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.data.clinical.ClinicalApi.RemoteCareThread
import com.vellenex.app.data.clinical.ClinicalApi.RemoteOutcome
import com.vellenex.app.data.mock.ClinicalEncounter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Step entry point that decides which cards to show and forwards each state value and callback
 * unchanged to them; some parameter names are renamed on the way (adverseDetail becomes
 * outcomeAdverseDetail, subjectId becomes clientSubjectId).
 */
@Composable
@Suppress("LongParameterList")
fun ClinicalConsultRecordStep(
    encounter: ClinicalEncounter?,
    encounterId: String?,
    outcome: RemoteOutcome?,
    outcomeScore: Int,
    outcomeNote: String,
    outcomeAdverse: Boolean,
    adverseDetail: String,
    outcomeRedFlag: Boolean,
    outcomeSaving: Boolean,
    careThreads: List<RemoteCareThread>,
    careReply: String,
    careSending: Boolean,
    scope: CoroutineScope,
    context: Context,
    subjectId: String,
    toast: (String) -> Unit,
    onOutcomeChange: (RemoteOutcome?) -> Unit,
    onOutcomeScoreChange: (Int) -> Unit,
    onOutcomeNoteChange: (String) -> Unit,
    onAdverseChange: (Boolean) -> Unit,
    onAdverseDetailChange: (String) -> Unit,
    onRedFlagChange: (Boolean) -> Unit,
    onOutcomeSavingChange: (Boolean) -> Unit,
    onCareThreadsChange: (List<RemoteCareThread>) -> Unit,
    onCareReplyChange: (String) -> Unit,
    onCareSendingChange: (Boolean) -> Unit,
    onNext: () -> Unit,
    onNavigate: (String) -> Unit,
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(FsTheme.space.md),
        horizontalAlignment = Alignment.Start,
    ) {
        // The replay always renders, even with a null encounter, because the record falls back to
        // an empty string and the diagnosis references to an empty list; signedAt stays nullable
        // and is passed through as is.
        StepConsultReplay(
            consultSignedAt = encounter?.signedAt,
            record = encounter?.consultationRecord ?: "",
            diagnosisRefs = encounter?.diagnosisRefs ?: emptyList(),
            onNext = onNext,
        )
        // Both checks are needed: feedback applies only to a signed encounter, and the null check
        // lets encounterId be passed as a non-null String below.
        if (encounter?.signedAt != null && encounterId != null) {
            ClinicalConsultOutcomeCard(
                outcome = outcome,
                outcomeScore = outcomeScore,
                outcomeNote = outcomeNote,
                outcomeAdverse = outcomeAdverse,
                outcomeAdverseDetail = adverseDetail,
                outcomeRedFlag = outcomeRedFlag,
                outcomeSaving = outcomeSaving,
                scope = scope,
                context = context,
                clientSubjectId = subjectId,
                encounterId = encounterId,
                toast = toast,
                onOutcomeChange = onOutcomeChange,
                onOutcomeScoreChange = onOutcomeScoreChange,
                onOutcomeNoteChange = onOutcomeNoteChange,
                onOutcomeAdverseChange = onAdverseChange,
                onOutcomeAdverseDetailChange = onAdverseDetailChange,
                onOutcomeRedFlagChange = onRedFlagChange,
                onOutcomeSavingChange = onOutcomeSavingChange,
            )
        }
        // Prefers the thread tied to this encounter and otherwise falls back to the first thread
        // in the list, which may belong to a different encounter; the order of careThreads
        // therefore decides the fallback.
        val relevantThread =
            careThreads.firstOrNull { it.encounterId == encounterId }
                ?: careThreads.firstOrNull()
        // With an empty careThreads list both lookups yield null and no care card is drawn.
        if (relevantThread != null) {
            ClinicalConsultCareCard(
                thread = relevantThread,
                careThreads = careThreads,
                careReply = careReply,
                careSending = careSending,
                scope = scope,
                context = context,
                clientSubjectId = subjectId,
                toast = toast,
                onCareThreadsChange = onCareThreadsChange,
                onCareReplyChange = onCareReplyChange,
                onCareSendingChange = onCareSendingChange,
                onNavigate = onNavigate,
            )
        }
    }
}

/**
 * Shows a read-only summary when an outcome exists and an edit form when it is null; clearing the
 * outcome is how the user returns to editing.
 */
@Composable
private fun ClinicalConsultOutcomeCard(
    outcome: RemoteOutcome?,
    outcomeScore: Int,
    outcomeNote: String,
    outcomeAdverse: Boolean,
    outcomeAdverseDetail: String,
    outcomeRedFlag: Boolean,
    outcomeSaving: Boolean,
    scope: CoroutineScope,
    context: Context,
    clientSubjectId: String,
    encounterId: String,
    toast: (String) -> Unit,
    onOutcomeChange: (RemoteOutcome?) -> Unit,
    onOutcomeScoreChange: (Int) -> Unit,
    onOutcomeNoteChange: (String) -> Unit,
    onOutcomeAdverseChange: (Boolean) -> Unit,
    onOutcomeAdverseDetailChange: (String) -> Unit,
    onOutcomeRedFlagChange: (Boolean) -> Unit,
    onOutcomeSavingChange: (Boolean) -> Unit,
) {
    FsSectionCard(
        title = "本次效果反馈",
        trailing = {
            FsChip(
                text = if (outcome != null) "已提交" else "待提交",
                tone = if (outcome != null) com.vellenex.app.core.ui.FsTone.Jade else com.vellenex.app.core.ui.FsTone.Gold,
                selected = true,
            )
        },
    ) {
        if (outcome != null) {
            // Timestamps are cut to their first 16 characters and the T separator becomes a space,
            // so a value shaped yyyy-MM-ddTHH:mm:ss displays as yyyy-MM-dd HH:mm; shorter strings
            // are kept whole.
            Text(
                text = "与上次相比：${outcome.outcomeScore}/5 · ${outcome.reportedAt.take(16).replace("T", " ")}",
                color = FsTheme.colors.ink,
                style =
                    FsTheme.type.bodySm.copy(
                        fontWeight = FontWeight.SemiBold,
                    ),
            )
            // Blank or whitespace-only notes are hidden rather than shown as an empty line.
            if (outcome.outcomeNote.isNotBlank()) {
                Text(
                    text = "补充：${outcome.outcomeNote}",
                    color = FsTheme.colors.inkA(0.65f),
                    style = FsTheme.type.captionXs,
                    modifier = Modifier.padding(top = 2.dp),
                )
            }
            // The adverse line appears whenever the flag is set; a blank detail falls back to a
            // generic "recorded, please watch" text.
            if (outcome.adverseReaction) {
                Text(
                    text = "不良反应：${outcome.adverseDetail.ifBlank { "已记录，请留意" }}",
                    color = FsTheme.colors.goldDeep,
                    style = FsTheme.type.captionXs,
                    modifier = Modifier.padding(top = 2.dp),
                )
            }
            if (outcome.redFlag) {
                Text(
                    text = "已标记就医提醒/急症：如症状持续或加重，请立即就医或拨打 120。",
                    color = FsTheme.colors.risk,
                    style = FsTheme.type.captionXs,
                    modifier = Modifier.padding(top = 2.dp),
                )
            }
            // Setting the outcome to null switches the card to the form, which then shows the
            // caller's current edit values for score, note and flags.
            FsButtonGhost(
                text = "修改反馈",
                onClick = { onOutcomeChange(null) },
                modifier = Modifier.fillMaxWidth().padding(top = 4.dp),
            )
        } else {
            Text(
                text = "这次和上次比，感觉如何？1 更差 · 3 一样 · 5 更好",
                color = FsTheme.colors.inkA(0.65f),
                style = FsTheme.type.captionXs,
            )
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
                modifier = Modifier.padding(top = 4.dp),
            ) {
                // One chip per score from 1 to 5; every chip is drawn selected and only the tone
                // marks the current score, so a score outside 1..5, such as 0, highlights none.
                for (i in 1..5) {
                    FsChip(
                        text = i.toString(),
                        selected = true,
                        tone = if (outcomeScore == i) com.vellenex.app.core.ui.FsTone.Jade else com.vellenex.app.core.ui.FsTone.Neutral,
                        onClick = { onOutcomeScoreChange(i) },
                    )
                }
            }

            com.vellenex.app.core.ui.FsFieldLabel("补充说明（选填）")
            com.vellenex.app.core.ui.FsField(
                value = outcomeNote,
                onValueChange = onOutcomeNoteChange,
                placeholder = "例如：入睡更快，夜醒减少；或服药后胃部不适",
                singleLine = false,
                minLines = 2,
            )

            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
                modifier = Modifier.padding(top = 4.dp),
            ) {
                // Each chip toggles its flag by sending the negation of the value it was composed
                // with.
                FsChip(
                    text = if (outcomeAdverse) "有不适" else "无不适",
                    selected = true,
                    tone = if (outcomeAdverse) com.vellenex.app.core.ui.FsTone.Gold else com.vellenex.app.core.ui.FsTone.Neutral,
                    onClick = { onOutcomeAdverseChange(!outcomeAdverse) },
                )
                FsChip(
                    text = if (outcomeRedFlag) "有就医提醒/急症" else "无就医提醒/急症",
                    selected = true,
                    tone = if (outcomeRedFlag) com.vellenex.app.core.ui.FsTone.Risk else com.vellenex.app.core.ui.FsTone.Neutral,
                    onClick = { onOutcomeRedFlagChange(!outcomeRedFlag) },
                )
            }

            // The detail field is shown only while the adverse flag is on; turning the flag off
            // hides the field but leaves its text in caller state, and that text is still passed
            // to the submit call.
            if (outcomeAdverse) {
                com.vellenex.app.core.ui.FsFieldLabel("不适描述")
                com.vellenex.app.core.ui.FsField(
                    value = outcomeAdverseDetail,
                    onValueChange = onOutcomeAdverseDetailChange,
                    placeholder = "例如：服药后轻微胃部不适，持续约 1 小时",
                    singleLine = false,
                    minLines = 2,
                )
            }

            // The emergency warning is driven by the unsaved red-flag toggle, so it appears as
            // soon as the user sets it, before submitting.
            if (outcomeRedFlag) {
                Text(
                    text = "如出现胸闷、呼吸困难、意识不清等急症，请立即拨打 120 或前往急诊，不要等待线上回复。",
                    color = FsTheme.colors.risk,
                    style = FsTheme.type.captionXs,
                    modifier = Modifier.padding(top = 4.dp),
                )
            }

            // Double submission is blocked twice: the button is disabled while saving, and the
            // click handler also rechecks the flag in case a click arrives before recomposition.
            com.vellenex.app.core.ui.FsButtonPrimary(
                text = if (outcomeSaving) "提交中…" else "提交反馈",
                onClick = {
                    if (!outcomeSaving) {
                        // The flag is raised before launching so the next recomposition disables
                        // the button while the request runs.
                        onOutcomeSavingChange(true)
                        scope.launch {
                            // All form values are read from this composition's parameters at click
                            // time, and the result is reported through onOutcomeChange, which
                            // switches the card to summary mode when a non-null outcome comes
                            // back.
                            submitClinicalConsultOutcome(
                                context = context,
                                outcomeNote = outcomeNote,
                                adverseDetail = outcomeAdverseDetail,
                                outcomeScore = outcomeScore,
                                subjectId = clientSubjectId,
                                redFlag = outcomeRedFlag,
                                submittedId = encounterId,
                                adverse = outcomeAdverse,
                                onOutcomeSavingChange = onOutcomeSavingChange,
                                toast = toast,
                                onOutcomeChange = onOutcomeChange,
                            )
                        }
                    }
                },
                enabled = !outcomeSaving,
                modifier = Modifier.fillMaxWidth().padding(top = 4.dp),
            )
            Text(
                text = "只同步你的执行结局与不适，不改写医案、处方或医师结论。",
                color = FsTheme.colors.inkA(0.45f),
                style = FsTheme.type.captionXs,
                modifier = Modifier.padding(top = 4.dp),
            )
        }
    }
}

/**
 * Shows the recent messages of one thread with a reply box; careThreads is used for the total
 * count and is handed to the send call along with the thread.
 */
@Composable
private fun ClinicalConsultCareCard(
    thread: RemoteCareThread,
    careThreads: List<RemoteCareThread>,
    careReply: String,
    careSending: Boolean,
    scope: CoroutineScope,
    context: Context,
    clientSubjectId: String,
    toast: (String) -> Unit,
    onCareThreadsChange: (List<RemoteCareThread>) -> Unit,
    onCareReplyChange: (String) -> Unit,
    onCareSendingChange: (Boolean) -> Unit,
    onNavigate: (String) -> Unit,
) {
    FsSectionCard(
        title = "照护消息",
        trailing = {
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // The unread chip is omitted when the count is zero or negative.
                if (thread.unreadCount > 0) {
                    FsChip(text = "未读 ${thread.unreadCount}", tone = com.vellenex.app.core.ui.FsTone.Gold, selected = true)
                }
                // The count covers every thread in careThreads, not just the one displayed, and
                // tapping it navigates to the fixed care route.
                FsChip(
                    text = "全部 ${careThreads.size} 个照护会话",
                    tone = com.vellenex.app.core.ui.FsTone.Jade,
                    selected = true,
                    onClick = { onNavigate("app/clinical/care") },
                )
            }
        },
    ) {
        // Only the last six messages are drawn; a thread with fewer shows all of them in list
        // order, and an empty thread shows only the reply box.
        for (message in thread.messages.takeLast(6)) {
            // Any sender role other than exactly "doctor" is labelled as the user and drawn in the
            // muted colour.
            Text(
                text = if (message.senderRole == "doctor") "医师" else "我",
                color = if (message.senderRole == "doctor") FsTheme.colors.brand else FsTheme.colors.inkA(0.65f),
                style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
                modifier = Modifier.padding(top = 4.dp),
            )
            Text(
                text = message.body,
                color = FsTheme.colors.ink,
                style = FsTheme.type.bodySm,
            )
            // Message times use the same 16-character cut and T replacement as the outcome
            // timestamp.
            Text(
                text = message.createdAt.take(16).replace("T", " "),
                color = FsTheme.colors.inkA(0.45f),
                style = FsTheme.type.captionXs,
            )
        }
        com.vellenex.app.core.ui.FsFieldLabel("回复（只写问题或感受）")
        com.vellenex.app.core.ui.FsField(
            value = careReply,
            onValueChange = onCareReplyChange,
            placeholder = "例如：服药后胃部不适，是否需要减量？",
            singleLine = false,
            minLines = 2,
        )
        // Unlike the outcome button, this one also requires a non-blank reply; the click handler
        // rechecks only the sending flag, relying on enabled for the blank case.
        com.vellenex.app.core.ui.FsButtonPrimary(
            text = if (careSending) "发送中…" else "发送回复",
            onClick = {
                if (!careSending) {
                    onCareSendingChange(true)
                    scope.launch {
                        // The reply, the shown thread and the full thread list are captured at
                        // click time, with the callbacks for the thread list, the reply field and
                        // the sending flag passed along.
                        sendCareReply(
                            context = context,
                            careReply = careReply,
                            careThread = thread,
                            subjectId = clientSubjectId,
                            onCareSendingChange = onCareSendingChange,
                            onCareThreadsChange = onCareThreadsChange,
                            careThreads = careThreads,
                            onCareReplyChange = onCareReplyChange,
                            toast = toast,
                        )
                    }
                }
            },
            enabled = !careSending && careReply.isNotBlank(),
            modifier = Modifier.fillMaxWidth().padding(top = 4.dp),
        )
        // Fixed disclaimer shown under the reply button whether or not a message is being sent.
        Text(
            text = "消息按就诊记录，不用于诊断或开方；紧急情况请立即就医或拨打 120。",
            color = FsTheme.colors.inkA(0.45f),
            style = FsTheme.type.captionXs,
            modifier = Modifier.padding(top = 4.dp),
        )
    }
}

/*
 * Holds three member screens. The member centre lists the current subject's annual-card
 * subscriptions. The join screen lets the user pick a tier and sign up. The contract screen shows
 * one subscription with its batches, signing, renewal and refund. Each screen keeps its state in
 * remembered MutableState holders and hands those holders to top-level suspend helpers. A
 * LaunchedEffect runs the first load, while retry and button taps run the helpers through a
 * rememberCoroutineScope. Navigation leaves only through the callbacks: the centre opens the join
 * screen, and both the centre and the join screen open a contract by subscription id.
 */
package com.vellenex.app.ui.member

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import com.vellenex.app.LocalLocator
import com.vellenex.app.api.MemberSubscriptionDto
import com.vellenex.app.api.MemberTierDto
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.subject.SubjectSession
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsButtonPrimary
import com.vellenex.app.core.ui.FsField
import com.vellenex.app.core.ui.FsScaffold
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.core.ui.LocalFsToast
import kotlinx.coroutines.launch

/** 会员中心：当前顾客的年卡订阅，点开看合同与交付。 */
@Composable
fun MemberCenterScreen(
    onBack: () -> Unit,
    onOpenJoin: () -> Unit,
    onOpenContract: (String) -> Unit,
) {
    val locator = LocalLocator.current
    val subjectId = SubjectSession.currentId.collectAsState()
    val loading = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    val items = remember { mutableStateOf<List<MemberSubscriptionDto>>(emptyList()) }
    val scope = rememberCoroutineScope()
    // The effect is keyed on the current subject id, so switching subjects cancels any running
    // load and starts a new one. The retry lambda calls the same helper on the coroutine scope.
    LaunchedEffect(subjectId.value) { memberCenterLoadEffect(locator, loading, error, subjectId, items) }
    // The scaffold shows loading only while the list is still empty, so a reload leaves the cards
    // that were already loaded on screen.
    FsScaffold(
        title = "会员中心",
        onBack = onBack,
        loading = loading.value && items.value.isEmpty(),
        error = error.value,
        onRetry = { scope.launch { memberCenterLoadEffect(locator, loading, error, subjectId, items) } },
    ) {
        // An empty list shows the join prompt instead of any cards, and a non-empty list never
        // shows it.
        if (items.value.isEmpty()) {
            FsSectionCard("还没有会员年卡") {
                Text("年卡按期配送用品，签约后在这里查看交付与合同。", color = FsTheme.colors.inkA(0.6f), style = FsTheme.type.caption)
                FsButtonGhost("开通会员", onOpenJoin)
            }
        }
        // The chip shows statusLabel and falls back to the raw status when the label is blank.
        // Tapping a card passes its subscriptionId to onOpenContract.
        items.value.forEach { sub ->
            FsSectionCard(
                title = sub.tierName,
                trailing = { FsStatusChip(sub.statusLabel.ifBlank { sub.status }, FsTone.Neutral) },
                onClick = { onOpenContract(sub.subscriptionId) },
            ) {
                Text("年费 ¥${sub.annualFeeYuan} · 交付进度 ${sub.progressPct}%", color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs)
                Text(sub.subscriptionId, color = FsTheme.colors.inkA(0.4f), style = FsTheme.type.captionXs)
            }
        }
    }
}

/** 开通会员：选年卡档位后签约；支付走支付意图，非沙箱时只在本机记下意向、不扣款。 */
@Composable
fun MemberJoinScreen(
    onBack: () -> Unit,
    onOpenContract: (String) -> Unit,
) {
    val locator = LocalLocator.current
    val toast = LocalFsToast.current
    val subjectId = SubjectSession.currentId.collectAsState()
    val loading = remember { mutableStateOf(false) }
    // The error here is a non-null String where blank means no error. The scaffold turns it into
    // null through ifBlank.
    val error = remember { mutableStateOf("") }
    val tiers = remember { mutableStateOf<List<MemberTierDto>>(emptyList()) }
    val selectedId = remember { mutableStateOf("") }
    val intentSandbox = remember { mutableStateOf(false) }
    val paying = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    // Keyed on Unit, the tier list loads once each time the screen enters composition. Unlike the
    // member centre, a change of subject does not reload it.
    LaunchedEffect(Unit) { memberJoinInitialLoad(locator, loading, error, tiers, selectedId) }
    FsScaffold(
        title = "开通会员",
        onBack = onBack,
        loading = loading.value && tiers.value.isEmpty(),
        error = error.value.ifBlank { null },
        onRetry = { scope.launch { memberJoinInitialLoad(locator, loading, error, tiers, selectedId) } },
    ) {
        // Tapping a card only updates selectedId. The recomposition that follows moves the "已选"
        // chip to the single tier whose tierId matches.
        tiers.value.forEach { tier ->
            val picked = tier.tierId == selectedId.value
            FsSectionCard(
                title = tier.name,
                trailing = { if (picked) FsStatusChip("已选", FsTone.Jade) },
                onClick = { selectedId.value = tier.tierId },
            ) {
                Text("¥${tier.annualFeeYuan} / 年 · ${tier.deliveryFrequencyLabel} · 共 ${tier.batchCount} 期", color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs)
                if (tier.positioning.isNotBlank()) {
                    Text(tier.positioning, color = FsTheme.colors.inkA(0.5f), style = FsTheme.type.captionXs)
                }
            }
        }
        // The selection is resolved against the current list. A blank id, or one that is missing
        // from a reloaded list, gives null and disables the button.
        val tier = tiers.value.firstOrNull { it.tierId == selectedId.value }
        // paying is set before the coroutine starts, so the next recomposition at once disables
        // the button and switches its label to "签约中…". The subscribe helper receives the same
        // paying holder.
        FsButtonPrimary(
            text = if (paying.value) "签约中…" else "确认签约",
            enabled = tier != null && !paying.value,
            onClick = {
                val t = tier ?: return@FsButtonPrimary
                paying.value = true
                scope.launch { memberJoinSubscribe(locator, t, toast, onOpenContract, subjectId, intentSandbox, paying) }
            },
            modifier = Modifier.fillMaxWidth(),
        )
        Text("支付渠道未接入时不扣款，合同不确认。", color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
    }
}

/** 年卡合同：状态、分期交付（可签收）、续费与退款申请。 */
@Composable
fun MemberContractScreen(
    subscriptionId: String,
    onBack: () -> Unit,
) {
    val locator = LocalLocator.current
    val toast = LocalFsToast.current
    val loading = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    val detail = remember { mutableStateOf<MemberSubscriptionDto?>(null) }
    val busy = remember { mutableStateOf(false) }
    val reason = remember { mutableStateOf("") }
    val scope = rememberCoroutineScope()
    // Keyed on subscriptionId, so opening another contract in the same composition reloads the
    // detail.
    LaunchedEffect(subscriptionId) { memberContractLoadEffect(locator, subscriptionId, loading, error, detail) }
    FsScaffold(
        title = "会员合同",
        onBack = onBack,
        loading = loading.value && detail.value == null,
        error = error.value,
        onRetry = { scope.launch { memberContractLoadEffect(locator, subscriptionId, loading, error, detail) } },
    ) {
        // Nothing below is drawn until detail has loaded. Returning from the content lambda leaves
        // only the scaffold's own loading or error UI.
        val sub = detail.value ?: return@FsScaffold
        FsSectionCard(title = sub.tierName, trailing = { FsStatusChip(sub.statusLabel.ifBlank { sub.status }, FsTone.Neutral) }) {
            Text("年费 ¥${sub.annualFeeYuan} · 合同 ${sub.contractVersion}", color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs)
            Text("已交付 ¥${sub.recognisedYuan} · 待交付 ¥${sub.liabilityYuan} · 进度 ${sub.progressPct}%", color = FsTheme.colors.inkA(0.55f), style = FsTheme.type.captionXs)
        }
        FsSectionCard("分期交付") {
            sub.batches.forEach { batch ->
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.SpaceBetween) {
                    Text("第 ${batch.seq} 期 · ${batch.plannedDate} · ¥${batch.goodsValueYuan}", modifier = Modifier.weight(1f), color = FsTheme.colors.inkA(0.7f), style = FsTheme.type.captionXs)
                    // Only batches that are delivered but not yet signed get a sign button. Other
                    // batches show "已签收" when signed, otherwise their raw status. For example, a
                    // batch with deliveredAt null shows its status.
                    if (batch.signedAt == null && batch.deliveredAt != null) {
                        FsButtonGhost("签收", {
                            // One busy flag covers signing, renewal and refund. Setting it before
                            // each launch disables all three controls together until a helper
                            // clears it.
                            busy.value = true
                            scope.launch { memberContractSignEffect(locator, batch, "self", "", toast, detail, busy) }
                        }, enabled = !busy.value)
                    } else {
                        FsStatusChip(if (batch.signedAt != null) "已签收" else batch.status, FsTone.Neutral)
                    }
                }
            }
        }
        // Renewal passes the loaded subscription, and the detail holder lets the result be written
        // back onto this screen.
        FsButtonPrimary(
            text = "续费",
            enabled = !busy.value,
            onClick = {
                busy.value = true
                scope.launch { runRenewSubscription(locator, sub, toast, detail, busy) }
            },
            modifier = Modifier.fillMaxWidth(),
        )
        FsSectionCard("申请退款") {
            FsField(value = reason.value, onChange = { reason.value = it }, placeholder = "退款原因")
            FsButtonGhost("提交退款申请", {
                busy.value = true
                // The refund helper gets the reason holder itself rather than its current text,
                // along with detail and busy.
                scope.launch { runRefundRequest(locator, sub, toast, reason, detail, busy) }
            }, enabled = !busy.value)
        }
        Text(
            "退款按未交付部分核算，待后台审核。",
            color = FsTheme.colors.inkA(0.45f),
            style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Normal),
        )
    }
}

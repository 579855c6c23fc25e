/*
 * Renders the account-deletion area of the "me" screen and the bottom sheet that confirms a
 * deletion request. The section shows one of two states: a request button that opens the sheet,
 * or, once deletion is scheduled, a button that cancels it. Confirming calls
 * ProductionApi.deleteAccount and then makes a best-effort PrivacyRightsStore.submit for
 * health-data erasure. Cancelling calls ProductionApi.cancelDeleteAccount and then
 * PrivacyRightsStore.cancel on any pending erasure request. Three remembered flags are shared by
 * the section and the sheet callbacks, and deletionSubmitting keeps both network flows from
 * overlapping. Every outcome is reported through toast, and a failed account call changes no
 * state.
 */
package com.vellenex.app.ui.me

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.List
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.vellenex.app.ServiceLocator
import com.vellenex.app.api.ErasureRequestDto
import com.vellenex.app.api.ProductionApi
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsBottomSheet
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.data.privacy.PrivacyRightsStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 账户注销区 + 二次确认 sheet。
 *   - 失败时只提示，不清除本地登录态。
 */
@Composable
fun MeAccountDeletionSection(
    subjectId: String,
    context: Context,
    scope: CoroutineScope,
    locator: ServiceLocator,
    erasurePending: ErasureRequestDto?,
    toast: (String) -> Unit,
) {
    // remember has no keys, so the scheduled flag is read from ProductionApi only on first
    // composition. After that it changes only in the success callbacks below.
    var deletionScheduled by remember { mutableStateOf(ProductionApi.deletionScheduled(context)) }
    // Shared guard for both the cancel and the confirm flows. While it is true, both onClick paths
    // return without launching, so repeated taps do not send duplicate requests.
    var deletionSubmitting by remember { mutableStateOf(false) }
    // Drives the sheet's visible parameter. It opens from the request button and closes from
    // onClose or after a successful deleteAccount.
    var logoutSheet by remember { mutableStateOf(false) }

    SectionDividerLabel(Icons.Default.Close, "账号注销")
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(FsTheme.shape.card))
            .background(FsTheme.colors.riskSoft.copy(alpha = 0.7f))
            .border(1.dp, FsTheme.colors.risk.copy(alpha = 0.3f), RoundedCornerShape(FsTheme.shape.card))
            .padding(FsTheme.space.md),
    ) {
        Column {
            if (deletionScheduled) {
                Text(
                    "账号注销申请已提交，30 天冷静期内可取消；期满后将永久删除数据。",
                    color = FsTheme.colors.inkA(0.65f),
                    style = FsTheme.type.captionXs,
                )
                // coolingUntil is cut to its first ten characters. A pending request with a null
                // coolingUntil shows "—", and a null erasurePending shows the not-submitted hint
                // instead.
                val pillText = if (erasurePending != null) {
                    "健康数据删除申请：待执行，冷静期至 ${erasurePending.coolingUntil?.take(10) ?: "—"}"
                } else {
                    "健康数据删除申请：未提交（可在网络恢复后重新申请）"
                }
                Text(
                    pillText,
                    modifier = Modifier.padding(top = 2.dp),
                    color = if (erasurePending != null) FsTheme.colors.inkA(0.45f) else FsTheme.colors.risk,
                    style = FsTheme.type.captionXs,
                )
                Spacer(Modifier.height(FsTheme.space.sm))
                RiskGhostButton(
                    text = if (deletionSubmitting) "处理中…" else "取消注销申请",
                    onClick = {
                        if (!deletionSubmitting) {
                            deletionSubmitting = true
                            // The coroutine runs on the caller's scope. The state writes inside it
                            // target the remembered values, so they reach this composable after
                            // the await.
                            scope.launch {
                                ProductionApi.cancelDeleteAccount(context)
                                    .onSuccess { msg ->
                                        deletionScheduled = false
                                        // The erasure request is cancelled only if one is pending;
                                        // if that cancel fails, the toast says so alongside the
                                        // account-cancel message.
                                        val erasureError = erasurePending
                                            ?.let { PrivacyRightsStore.cancel(locator.api, subjectId, it.requestId) }
                                            ?.exceptionOrNull()
                                        // The account-level cancel already succeeded here, so an
                                        // erasure-cancel failure only extends the toast.
                                        // deletionScheduled stays false either way.
                                        if (erasureError != null) {
                                            toast("$msg；健康数据删除申请取消失败（${erasureError.message ?: "网络异常"}），请稍后重试")
                                        } else {
                                            toast(msg)
                                        }
                                    }
                                    .onFailure { toast(it.message ?: "取消失败，请稍后再试") }
                                // This runs after onSuccess or onFailure has finished, including
                                // the nested erasure cancel. The button therefore stays in "处理中…"
                                // until both calls return.
                                deletionSubmitting = false
                            }
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                )
            } else {
                // This is the not-yet-scheduled branch, with only a warning and a button. Nothing
                // is sent until the sheet's confirm.
                Text(
                    "注销后账号不可恢复：法定留存与争议留存按受限期限保存，不承诺注销即删除全部；已购服务与售后按原主体继续。",
                    color = FsTheme.colors.inkA(0.65f),
                    style = FsTheme.type.captionXs,
                )
                Spacer(Modifier.height(FsTheme.space.sm))
                RiskGhostButton(
                    text = "申请注销账号",
                    onClick = { logoutSheet = true },
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        }
    }

    // The sheet is composed on every pass, and its visibility follows logoutSheet. submitting is
    // passed down so the confirm label can reflect the in-flight request.
    MeLogoutSheet(
        visible = logoutSheet,
        submitting = deletionSubmitting,
        onConfirm = {
            if (!deletionSubmitting) {
                deletionSubmitting = true
                scope.launch {
                    ProductionApi.deleteAccount(context)
                        .onSuccess { msg ->
                            deletionScheduled = true
                            // The sheet closes only on success. On failure it stays open with the
                            // error toast, and the button label returns to "确认申请" once the flag
                            // resets.
                            logoutSheet = false
                            // 同步创建健康数据删除申请（best-effort），失败只提示。
                            PrivacyRightsStore.submit(
                                locator.api, subjectId, "账号注销",
                            ).onSuccess { dto ->
                                val cooling = dto.coolingUntil?.take(10) ?: "30 天后"
                                toast("账号注销已提交；健康数据删除申请已受理，冷静期至 $cooling")
                            }.onFailure { ex ->
                                toast("账号注销已提交；健康数据删除申请未提交成功（${ex.message ?: "网络异常"}），可稍后重试")
                            }
                        }
                        .onFailure { toast(it.message ?: "提交失败，请稍后再试") }
                    // This resets after both deleteAccount and the best-effort erasure submit
                    // complete, whatever their results.
                    deletionSubmitting = false
                }
            }
        },
        onClose = { logoutSheet = false },
    )
}

/**
 * This composable holds no state of its own. Visibility, the submitting label and both actions
 * come from the caller.
 */
@Composable
fun MeLogoutSheet(
    visible: Boolean,
    submitting: Boolean,
    onConfirm: () -> Unit,
    onClose: () -> Unit,
) {
    // onClose is handed to FsBottomSheet as well as the "再想想" button, so both paths run the same
    // close callback.
    FsBottomSheet(visible = visible, onClose = onClose, title = "申请注销账号") {
        Column(verticalArrangement = Arrangement.spacedBy(FsTheme.space.md)) {
            Row(verticalAlignment = Alignment.Top) {
                Icon(Icons.Default.Star, null, Modifier.size(12.dp), tint = FsTheme.colors.goldDeep)
                Spacer(Modifier.width(FsTheme.space.sm))
                Text(
                    "注销前请确认：在途订单与售后处理完毕，或知晓其将按原主体继续。",
                    color = FsTheme.colors.inkA(0.65f),
                    style = FsTheme.type.captionXs,
                )
            }
            Row(verticalAlignment = Alignment.Top) {
                Icon(Icons.Default.List, null, Modifier.size(12.dp), tint = FsTheme.colors.goldDeep)
                Spacer(Modifier.width(FsTheme.space.sm))
                Text(
                    "法定留存（交易、医疗文书、安全记录）按受限期限保存；留存份不可用于画像或营销。",
                    color = FsTheme.colors.inkA(0.65f),
                    style = FsTheme.type.captionXs,
                )
            }
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(FsTheme.shape.card))
                    .background(FsTheme.colors.riskSoft)
                    .padding(FsTheme.space.md),
            ) {
                Text(
                    "提交后进入 30 天冷静期；期内可重新登录并在「我的」取消，期满后永久删除数据。",
                    color = FsTheme.colors.risk,
                    style = FsTheme.type.captionXs,
                )
            }
            // The two buttons share the width equally through weight(1f).
            Row(
                horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm),
                verticalAlignment = Alignment.Top,
            ) {
                FsButtonGhost(
                    text = "再想想",
                    onClick = onClose,
                    modifier = Modifier.weight(1f),
                )
                // The button stays clickable while submitting; only its label changes. Callers
                // must guard onConfirm themselves, as MeAccountDeletionSection does with
                // deletionSubmitting.
                RiskPrimaryButton(
                    text = if (submitting) "提交中…" else "确认申请",
                    onClick = onConfirm,
                    modifier = Modifier.weight(1f),
                )
            }
        }
    }
}

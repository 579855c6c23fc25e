/*
 * Files a support ticket for a waiting clinical item and reports the outcome. It builds the
 * request from the subject id and the item, then creates it through TicketStore with the locator's
 * api. On success it clears the submitting flag and the selected help item, shows a toast and
 * navigates to support. On failure it clears only the submitting flag and shows an error toast.
 */
package com.vellenex.app.ui.clinical

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.vellenex.app.ServiceLocator
import com.vellenex.app.api.ApiError
import com.vellenex.app.api.CreateTicketRequest
import com.vellenex.app.data.support.TicketStore

internal suspend fun submitHelpTicket(
    locator: ServiceLocator,
    help: ClinicalPendingItem,
    subjectId: State<String>,
    toast: (String) -> Unit,
    onNavigate: (String) -> Unit,
    ticketSubmitting: MutableState<Boolean>,
    helpItem: MutableState<ClinicalPendingItem?>,
) {
    val api = locator.api
    // Priority is P0 when the item is overdue and P2 otherwise. Blank lines are dropped before the
    // newline join, but only reason can be dropped, since the other two lines carry a prefix; a
    // blank reason leaves a two-line body.
    val result = TicketStore.create(
        api,
        CreateTicketRequest(
            subjectId.value,
            "医疗转接",
            if (help.overdue) "P0" else "P2",
            "医疗等待求助：" + help.component,
            listOf(help.reason, "责任方：" + help.owner, "可继续动作：" + help.nextAction).filter { it.isNotBlank() }.joinToString("\n")
        )
    )

    if (result.isSuccess) {
        val created = result.getOrNull()
        ticketSubmitting.value = false
        helpItem.value = null
        toast.invoke("工单已提交：可在「我的 > 售后与工单」查看进度")
        onNavigate.invoke("app/support")
    }

    // A Result holds either a value or a failure, so only one of the two branches runs. On failure
    // helpItem stays set and the item remains selected.
    val failure = result.exceptionOrNull()
    if (failure != null) {
        ticketSubmitting.value = false
        // An ApiError with code UNAUTHORIZED gets a re-login message. Any other failure shows its
        // own message, or a generic one when that message is null.
        toast.invoke(if ((failure as? ApiError)?.code == "UNAUTHORIZED") "登录已过期，请重新登录后提交" else failure.message ?: "提交失败，请稍后重试")
    }
}

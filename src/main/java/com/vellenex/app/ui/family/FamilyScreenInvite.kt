/*
 * Sends a family invite through ProductionApi with the current phone, relation and scope set, then
 * writes the outcome into Compose state. On success it stores the result and shows a toast; on
 * failure it stores an error message.
 */
package com.vellenex.app.ui.family

import android.content.Context
import androidx.compose.runtime.MutableState
import com.vellenex.app.api.FamilyInviteResult
import com.vellenex.app.api.ProductionApi

/** 异步发送邀请 */
internal suspend fun familyScreenInvite(cx: Context, invitePhone: MutableState<String>, relation: MutableState<String>, inviteScopes: MutableState<Set<String>>, toast: (String) -> Unit, inviteResult: MutableState<FamilyInviteResult?>, inviteError: MutableState<String>, inviteSending: MutableState<Boolean>) {
  // The scope set becomes a list in the set's own iteration order. The toast shows the masked
  // phone from the result, not the typed one.
  ProductionApi.createFamilyInvite(cx, invitePhone.value, relation.value, inviteScopes.value.toList()).onSuccess { inviteResult.value = it;toast("邀请已发送至 " + it.phoneMasked)
  }.onFailure { inviteError.value = it.message ?: "发送失败，请稍后重试" }
	// Runs after either branch, so the sending flag clears on success and on failure.
	inviteSending.value = false
}

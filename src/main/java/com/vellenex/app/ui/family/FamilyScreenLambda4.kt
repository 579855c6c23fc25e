/*
 * Holds the invite-button click as a () -> Unit object that captures the coroutine scope, the
 * context, the invite form states and the toast callback. Each call forwards them to
 * familyScreenInviteClick, which receives the same state instances the screen reads.
 */
package com.vellenex.app.ui.family

import android.content.Context
import androidx.compose.runtime.MutableState
import com.vellenex.app.api.FamilyInviteResult
import kotlinx.coroutines.CoroutineScope

/** 邀请发送回调 */
internal class FamilyScreenLambda4(private val scope: CoroutineScope, private val invitePhone: MutableState<String>, private val relation: MutableState<String>, private val context: Context, private val inviteScopes: MutableState<Set<String>>, private val inviteResult: MutableState<FamilyInviteResult?>, private val inviteError: MutableState<String>, private val toast: (String) -> Unit, private val inviteSending: MutableState<Boolean>) : () -> Unit {
  /**
   * Arguments go out in constructor order. Keep this in step with familyScreenInviteClick's
   * parameter list if either changes.
   */
  override fun invoke() = familyScreenInviteClick(scope, invitePhone, relation, context, inviteScopes, inviteResult, inviteError, toast, inviteSending)
}

/*
 * A three-argument function object used as column content for the family screen. It captures the
 * member list, the callbacks, the service locator, the profile and all screen state: loading,
 * refresh, error, filter, search, sort, and the invite, edit, delete and permission dialog fields.
 * When invoked, it renders through familyScreenContent. The MutableState fields let that content
 * open dialogs and change form values. The plain State fields are only read through this object.
 */
package com.vellenex.app.ui.family

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.vellenex.app.ServiceLocator
import com.vellenex.app.api.FamilyInviteResult
import com.vellenex.app.core.subject.SubjectProfile
import kotlinx.coroutines.CoroutineScope

/** Column 内容 */
internal class FamilyScreenLambda6(private val members: List<MemberView>, private val onSelect: (String) -> Unit, private val scope: CoroutineScope, private val context: Context, private val onToast: (String) -> Unit, private val profile: SubjectProfile, private val locator: ServiceLocator, private val loading: State<Boolean>, private val refreshing: State<Boolean>, private val error: State<String?>, private val filter: State<String>, private val searchQuery: State<String>, private val sortOrder: State<String>, private val showInvite: MutableState<Boolean>, private val invitePhone: MutableState<String>, private val relation: MutableState<String>, private val inviteScopes: MutableState<Set<String>>, private val inviteResult: MutableState<FamilyInviteResult?>, private val inviteError: MutableState<String>, private val inviteSending: MutableState<Boolean>, private val showEdit: MutableState<Boolean>, private val editName: MutableState<String>, private val editGender: MutableState<String>, private val currentUser: State<UserDto?>, private val hasPermission: State<(String) -> Boolean>, private val showDelete: MutableState<Boolean>, private val deleteTarget: MutableState<SubjectProfile?>, private val pendingPerm: MutableState<String?>) : (Any?, Any?, Any?) -> Any? {
  /**
   * The untyped arguments are cast to ColumnScope, Composer and Int. Passing other types fails
   * with a cast exception, and null fails because the casts are non-null. The result of
   * familyScreenContent is returned unchanged.
   */
  override fun invoke(columnScope: Any?, composer: Any?, changed: Any?): Any? = familyScreenContent(members, onSelect, scope, context, onToast, profile, locator, loading, refreshing, error, filter, searchQuery, sortOrder, showInvite, invitePhone, relation, inviteScopes, inviteResult, inviteError, inviteSending, showEdit, editName, editGender, currentUser, hasPermission, showDelete, deleteTarget, pendingPerm, columnScope as ColumnScope, composer as Composer, changed as Int)
}

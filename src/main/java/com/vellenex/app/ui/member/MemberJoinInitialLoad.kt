/*
 * Hands the member-join screen's first load straight to memberJoinLoad, passing along the same
 * locator and state holders for that call to fill.
 */
package com.vellenex.app.ui.member

import androidx.compose.runtime.MutableState

import com.vellenex.app.ServiceLocator
import com.vellenex.app.api.MemberTierDto

internal suspend fun memberJoinInitialLoad(
    locator: ServiceLocator,
    loading: MutableState<Boolean>,
    error: MutableState<String>,
    tiers: MutableState<List<MemberTierDto>>,
    selectedId: MutableState<String>,
) {
    memberJoinLoad(locator, loading, error, tiers, selectedId)
}

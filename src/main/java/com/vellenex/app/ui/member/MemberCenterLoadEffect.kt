/*
 * Forwards the member center load to memberCenterScreenLoad with every argument unchanged, giving
 * the screen's load effect a single suspend entry point.
 */
package com.vellenex.app.ui.member

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.vellenex.app.ServiceLocator
import com.vellenex.app.api.MemberSubscriptionDto

suspend fun memberCenterLoadEffect(
    locator: ServiceLocator,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    subjectId: State<String?>,
    items: MutableState<List<MemberSubscriptionDto>>,
) {
    memberCenterScreenLoad(locator, loading, error, subjectId, items)
}

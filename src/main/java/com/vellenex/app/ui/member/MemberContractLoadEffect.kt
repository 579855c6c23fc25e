/*
 * Suspend wrapper that hands one subscription id and its loading, error and detail states straight
 * to memberContractScreenLoad.
 */
package com.vellenex.app.ui.member

import androidx.compose.runtime.MutableState
import com.vellenex.app.ServiceLocator
import com.vellenex.app.api.MemberSubscriptionDto

suspend fun memberContractLoadEffect(
    locator: ServiceLocator,
    subscriptionId: String,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    detail: MutableState<MemberSubscriptionDto?>,
) {
    memberContractScreenLoad(locator, subscriptionId, loading, error, detail)
}

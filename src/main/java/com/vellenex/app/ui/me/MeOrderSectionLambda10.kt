/*
 * Bundles twenty values from an order section as fields so they can be handed over as a Compose
 * content block that takes a ColumnScope receiver, the current Composer and an Int of change
 * flags. Each invoke passes every field in declaration order, followed by those three arguments,
 * to meOrderSectionLambda10. The class keeps no state beyond what it is built with.
 */
package com.vellenex.app.ui.me

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState

import com.vellenex.app.api.VellenexApi
import com.vellenex.app.data.journey.JourneyState
import com.vellenex.app.data.journey.PackageInstance

import kotlinx.coroutines.CoroutineScope

/**
 * The four MutableState fields hold references, so a write through them reaches every holder of
 * the same state objects. Plain values such as expanded stay fixed for this instance.
 */
class MeOrderSectionLambda10(
    val group: OrderGroup,
    val title: String,
    val expanded: Boolean,
    val showRefund: Boolean,
    val showCancel: Boolean,
    val showDetail: Boolean,
    val journeyState: JourneyState?,
    val subOrders: List<SubOrder>,
    val lookup: Map<String, PackageInstance>,
    val enabled: Boolean,
    val actions: List<SubOrderAction>,
    val toast: (String) -> Unit,
    val scope: CoroutineScope,
    val api: VellenexApi,
    val onDone: () -> Unit,
    val subjectId: String,
    val refundSheet: MutableState<RefundTarget?>,
    val refundReason: MutableState<String>,
    val refundAmountYuan: MutableState<String>,
    val refundSubmitting: MutableState<Boolean>,
) : Function3<ColumnScope, Composer, @ParameterName(name = "\$changed") Int, Unit> {
    /**
     * Order must match meOrderSectionLambda10 one for one. The three Boolean flags, and title and
     * subjectId as Strings, share types, so a swap would still compile but pass wrong values.
     */
    override operator fun invoke(columnScope: ColumnScope, composer: Composer, changed: Int) = meOrderSectionLambda10(group, title, expanded, showRefund, showCancel, showDetail, journeyState, subOrders, lookup, enabled, actions, toast, scope, api, onDone, subjectId, refundSheet, refundReason, refundAmountYuan, refundSubmitting, columnScope, composer, changed)
}

/*
 * Holds twenty values for an order section as a composable block of type (Composer, Int) -> Unit,
 * with no ColumnScope receiver. invoke forwards every field in declared order, then the Composer
 * and change flags, to meOrderSectionLambda3.
 */
package com.vellenex.app.ui.me

import androidx.compose.runtime.Composer

import com.vellenex.app.api.VellenexApi
import com.vellenex.app.data.journey.JourneyState
import com.vellenex.app.data.journey.PackageInstance

import kotlinx.coroutines.CoroutineScope

class MeOrderSectionLambda3(
    val orders: MutableList<OrderEntry>,
    val orderItems: List<SubjectOrderItem>,
    val footerItems: List<String>?,
    val journeyState: JourneyState?,
    val title: String,
    val subtitle: String,
    val subOrders: List<SubOrder>,
    val lookup: Map<String, PackageInstance>,
    val enabled: Boolean,
    val actions: List<SubOrderAction>,
    val toast: (String) -> Unit,
    val scope: CoroutineScope,
    val api: VellenexApi,
    val subjectId: String,
    val onConfirm: () -> Unit,
    val onCancel: () -> Unit,
    val onDismiss: () -> Unit,
    val itemIndex: Int,
    val itemCount: Int,
    val maxItems: Int,
) : Function2<Composer, @ParameterName(name = "\$changed") Int, Unit> {
    /**
     * orders is passed as the same MutableList object, so changes made to it are seen by every
     * holder. itemIndex, itemCount and maxItems are adjacent Ints and must stay in the callee's
     * order.
     */
    override operator fun invoke(composer: Composer, changed: Int) = meOrderSectionLambda3(orders, orderItems, footerItems, journeyState, title, subtitle, subOrders, lookup, enabled, actions, toast, scope, api, subjectId, onConfirm, onCancel, onDismiss, itemIndex, itemCount, maxItems, composer, changed)
}

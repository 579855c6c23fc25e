/*
 * Carries the values the Me screen needs as one composable block that receives a ColumnScope, a
 * Composer and change flags. These include profile and login data, orders and packages, badge and
 * erasure data, many callbacks, several State readers and a refreshing flag. invoke forwards every
 * field in declaration order, followed by those three arguments, to meScreenLambda4. The class
 * adds no logic of its own.
 */
package com.vellenex.app.ui.me

import android.content.Context

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.vellenex.app.ServiceLocator
import com.vellenex.app.api.ErasureRequestDto
import com.vellenex.app.core.subject.SubjectProfile
import com.vellenex.app.data.journey.PackageInstance
import com.vellenex.app.domain.theory.SteadyFramework

import kotlinx.coroutines.CoroutineScope

/**
 * The State fields are kept as State objects, not unwrapped values. Any .value read happens in the
 * callee and sees the value current then, not one fixed when this object was built. refreshing is
 * the only MutableState here, so it is the only field the callee can write through. badges,
 * erasureRequest and stageBlock may be null, but packageInstance is always non-null.
 */
class MeScreenLambda4(
    val profile: SubjectProfile,
    val loggedIn: Boolean,
    val isBusy: Boolean,
    val selected: Set<Long>,
    val tabIndex: Int,
    val count: Int,
    val version: String,
    val onEditProfile: () -> Unit,
    val onOpenOrders: () -> Unit,
    val onOpenSettings: () -> Unit,
    val onLogout: () -> Unit,
    val onSelect: (Long?) -> Unit,
    val menuItems: List<OrderEntry>,
    val shortcuts: List<String>,
    val badges: List<RefundBadgeDto>?,
    val onBadge: (RefundBadgeDto?) -> Unit,
    val scope: CoroutineScope,
    val serviceLocator: ServiceLocator,
    val region: String,
    val onRefresh: () -> Unit,
    val onAbout: () -> Unit,
    val history: List<PackageInstance>,
    val onHistory: () -> Unit,
    val packages: List<PackageInstance>,
    val showPackages: Boolean,
    val onPackage: () -> Unit,
    val showErasure: Boolean,
    val onErasure: () -> Unit,
    val onExport: () -> Unit,
    val onImport: () -> Unit,
    val onHelp: () -> Unit,
    val onSupport: () -> Unit,
    val erasureRequest: ErasureRequestDto?,
    val context: Context,
    val onConfirmErasure: () -> Unit,
    val onCancelErasure: () -> Unit,
    val sheetState: State<String?>,
    val dialogState: State<String?>,
    val pendingState: State<String?>,
    val busyState: State<Boolean>,
    val errorState: State<String?>,
    val onDismiss: () -> Unit,
    val selectedTab: Int,
    val userState: State<UserMe?>,
    val profileState: State<SubjectProfile?>,
    val pickerState: State<String?>,
    val filterState: State<String?>,
    val sortState: State<Int>,
    val toastState: State<String?>,
    val refreshing: MutableState<Boolean>,
    val progressState: State<String>,
    val onAction1: () -> Unit,
    val onAction2: () -> Unit,
    val onAction3: () -> Unit,
    val onAction4: () -> Unit,
    val onAction5: () -> Unit,
    val onAction6: () -> Unit,
    val onAction7: () -> Unit,
    val label: String,
    val stageBlock: SteadyFramework.StageBlock?,
    val packageInstance: PackageInstance,
) : Function3<ColumnScope, Composer, @ParameterName(name = "\$changed") Int, Unit> {
    // Many neighbouring fields share a type: the run of () -> Unit callbacks, the String? State
    // readers, and tabIndex and count as Ints. The forwarding order therefore has to match
    // meScreenLambda4 exactly, because a swap would compile and silently pass the wrong value or
    // callback.
    override operator fun invoke(columnScope: ColumnScope, composer: Composer, changed: Int) = meScreenLambda4(profile, loggedIn, isBusy, selected, tabIndex, count, version, onEditProfile, onOpenOrders, onOpenSettings, onLogout, onSelect, menuItems, shortcuts, badges, onBadge, scope, serviceLocator, region, onRefresh, onAbout, history, onHistory, packages, showPackages, onPackage, showErasure, onErasure, onExport, onImport, onHelp, onSupport, erasureRequest, context, onConfirmErasure, onCancelErasure, sheetState, dialogState, pendingState, busyState, errorState, onDismiss, selectedTab, userState, profileState, pickerState, filterState, sortState, toastState, refreshing, progressState, onAction1, onAction2, onAction3, onAction4, onAction5, onAction6, onAction7, label, stageBlock, packageInstance, columnScope, composer, changed)
}

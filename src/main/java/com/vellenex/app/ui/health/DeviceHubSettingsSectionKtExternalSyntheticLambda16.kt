/*
 * Bundles what one block of the device hub settings needs and runs it as a three-argument
 * function. The captured values include actions, a set of items, a flag, the service locator, a
 * device record, a callback, shared preferences, a context, an activity result launcher and seven
 * mutable state holders. Each call passes the column scope, composer and change value to
 * DeviceHubSettingsSectionKt.deviceHubLambda16 along with all captured values.
 */
package com.vellenex.app.ui.health

import android.content.Context
import android.content.SharedPreferences

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState

import com.vellenex.app.ServiceLocator
import com.vellenex.app.domain.DeviceRecord

/**
 * The fields are fixed when the object is built, so each call sees the same preferences, launcher
 * and state holders.
 */
class DeviceHubSettingsSectionKtExternalSyntheticLambda16(
    @JvmField val firstAction: Function0<*>,
    @JvmField val flag: Boolean,
    @JvmField val secondAction: Function0<*>,
    @JvmField val items: Set<*>,
    @JvmField val thirdAction: Function0<*>,
    @JvmField val locator: ServiceLocator,
    @JvmField val record: DeviceRecord,
    @JvmField val callback: Function1<*, *>,
    @JvmField val fourthAction: Function0<*>,
    @JvmField val fifthAction: Function0<*>,
    @JvmField val sixthAction: Function0<*>,
    @JvmField val firstState: MutableState<*>,
    @JvmField val preferences: SharedPreferences,
    @JvmField val context: Context,
    @JvmField val launcher: ManagedActivityResultLauncher<*, *>,
    @JvmField val secondState: MutableState<*>,
    @JvmField val thirdState: MutableState<*>,
    @JvmField val fourthState: MutableState<*>,
    @JvmField val fifthState: MutableState<*>,
    @JvmField val sixthState: MutableState<*>,
    @JvmField val seventhState: MutableState<*>,
) : Function3<Any?, Any?, Any?, Any?> {

    /**
     * The scope must be a ColumnScope, the composer a Composer and the change value an Int, or a
     * cast throws. The helper's parameter order differs from the call order here: captured values
     * first, then scope, composer and change value.
     */
    override fun invoke(scope: Any?, composer: Any?, changed: Any?): Any? {
        return DeviceHubSettingsSectionKt.deviceHubLambda16(firstAction, flag, secondAction, items, thirdAction,
            locator, record, callback, fourthAction, fifthAction, sixthAction, firstState, preferences, context,
            launcher, secondState, thirdState, fourthState, fifthState, sixthState, seventhState,
            scope as ColumnScope, composer as Composer, changed as Int)
    }
}

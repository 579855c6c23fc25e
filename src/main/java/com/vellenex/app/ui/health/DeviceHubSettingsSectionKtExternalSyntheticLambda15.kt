/*
 * Bundles a device record, eleven no-argument actions and two integer flag values so they can be
 * called later as a two-argument function. A call hands the composer and change value to
 * DeviceHubSettingsSectionKt.deviceHubLambda15 together with every captured value, and the helper
 * does all the work.
 */
package com.vellenex.app.ui.health

import androidx.compose.runtime.Composer

import com.vellenex.app.domain.DeviceRecord

class DeviceHubSettingsSectionKtExternalSyntheticLambda15(
    @JvmField val record: DeviceRecord,
    @JvmField val firstAction: Function0<*>,
    @JvmField val secondAction: Function0<*>,
    @JvmField val thirdAction: Function0<*>,
    @JvmField val fourthAction: Function0<*>,
    @JvmField val fifthAction: Function0<*>,
    @JvmField val sixthAction: Function0<*>,
    @JvmField val seventhAction: Function0<*>,
    @JvmField val eighthAction: Function0<*>,
    @JvmField val ninthAction: Function0<*>,
    @JvmField val tenthAction: Function0<*>,
    @JvmField val eleventhAction: Function0<*>,
    @JvmField val firstFlags: Int,
    @JvmField val secondFlags: Int,
) : Function2<Any?, Any?, Any?> {

    override fun invoke(composer: Any?, changed: Any?): Any? {
        // The composer must be a Composer and the change value an Int, or the cast throws before
        // the helper runs. The captured values go in declaration order, then the composer and
        // change value, and the helper's result is returned unchanged.
        return DeviceHubSettingsSectionKt.deviceHubLambda15(record, firstAction, secondAction, thirdAction,
            fourthAction, fifthAction, sixthAction, seventhAction, eighthAction, ninthAction, tenthAction,
            eleventhAction, firstFlags, secondFlags, composer as Composer, changed as Int)
    }
}

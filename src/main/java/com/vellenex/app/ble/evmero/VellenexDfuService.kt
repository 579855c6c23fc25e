/*
 * Subclasses the DFU base service only to make MainActivity the activity its notification opens.
 */
package com.vellenex.app.ble.evmero

import android.app.Activity

import com.vellenex.app.MainActivity

import vpno.nordicsemi.android.dfu.DfuBaseService

/** DFU service whose notification opens [MainActivity]. */
class VellenexDfuService : DfuBaseService() {
    override fun getNotificationTarget(): Class<out Activity> =
        MainActivity::class.java
}

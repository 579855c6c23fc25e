/*
 * Enumerates the vendors a Device can carry; Device defaults to the first constant.
 */
package com.vellenex.app.data.model

enum class DeviceVendor { RWFit, Evmero, RnD }

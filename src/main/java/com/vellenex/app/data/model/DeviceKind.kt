/*
 * Enumerates the kinds of hardware a Device can be; Device defaults to Bracelet.
 */
package com.vellenex.app.data.model

enum class DeviceKind { Bracelet, Ring, Mask, Glasses }

package com.vellenex.app.ble.evmero

import com.vellenex.app.ble.VendorAdapter

/**
 * Has no body, so every VendorAdapter member must have a default implementation.
 */
class EvmeroAdapter : VendorAdapter

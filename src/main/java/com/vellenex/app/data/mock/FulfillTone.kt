/*
 * Four fixed tone constants, one of which FulfillmentGroup stores as its statusTone.
 */
package com.vellenex.app.data.mock

enum class FulfillTone { Jade, Gold, Blue, Gray }

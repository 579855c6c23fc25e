/*
 * One priced item, with the price kept as text rather than a number.
 */
package com.vellenex.app.data.mock

data class DisclosurePrice(val item: String, val price: String, val note: String)

/*
 * Turns an Address into display strings and the ShipTo used for an order, and checks whether an
 * order is a pharmacy delivery by looking for keywords.
 */
@file:JvmName("AddressBookStoreKt")

package com.vellenex.app.data.address

import com.vellenex.app.data.model.ShipTo

/** 手机号脱敏：11 位号码只保留前 3 位和后 4 位。 */
fun maskPhone(phone: String): String =
    if (phone.length == 11) phone.take(3) + "****" + phone.takeLast(4) else phone

/** 拼成下单用的地址行（省市 + 详细）。 */
fun addressLineOf(a: Address): String = "${a.region} ${a.detail}"

/** 下单用的 ShipTo。无代办人时代办字段为空串。 */
fun Address.toShipTo(): ShipTo = ShipTo(
    addressId = id,
    label = label,
    receiver = receiver,
    phone = phone,
    region = region,
    detail = detail,
    proxyName = proxy?.name ?: "",
    proxyPhone = proxy?.phone ?: "",
    proxyRelation = proxy?.relation ?: ""
)

/** 按标题 + 商家名里的处方/饮片/药房/药事关键词判定是否药品配送。*/
fun isRxDelivery(title: String, seller: String): Boolean {
    // Joining title and seller lets a keyword match in either. The match is a plain substring
    // test, and any one of the four words is enough.
    val h = "$title $seller"
    return listOf("处方", "饮片", "药房", "药事").any { h.contains(it) }
}

/*
 * Holds one address entry; every field has a default, so Address() builds an empty instance.
 */
package com.vellenex.app.data.address

data class Address(
    val id: String = "",
    val subjectId: String = "",
    val label: String = "",
    val receiver: String = "",
    val phone: String = "",
    val region: String = "",
    val detail: String = "",
    val isDefault: Boolean = false,
    val proxy: AddressProxy? = null,
)

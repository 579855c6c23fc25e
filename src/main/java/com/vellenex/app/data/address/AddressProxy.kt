package com.vellenex.app.data.address

/** 代办人信息（姓名、电话、关系）。*/
data class AddressProxy(
    val name: String = "",
    val phone: String = "",
    val relation: String = ""     // 儿子 / 女儿 / 孙子 / ...
)

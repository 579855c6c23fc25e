package com.vellenex.app.data.tcm

/**
 * A condition's radar profile: ten severity levels (0 to 5), one per radar axis, in the order the
 * registry writes them, and an optional Western-medicine introduction.
 */
data class SeverityRef(
    val s1: Int,
    val s2: Int,
    val s3: Int,
    val s4: Int,
    val s5: Int,
    val s6: Int,
    val s7: Int,
    val s8: Int,
    val s9: Int,
    val s10: Int,
    val westernIntro: String = "",
) {
    val levels: List<Int> get() = listOf(s1, s2, s3, s4, s5, s6, s7, s8, s9, s10)
}

/*
 * Maps constitution type strings to ordered WuMethod preferences plus a hint text. Inputs are
 * trimmed, blanks are dropped and duplicates removed. An empty result returns empty lists and a
 * hint that declines to redo the nine-type questionnaire.
 */
package com.vellenex.app.domain.exam

import com.vellenex.app.data.model.WuMethod

object ConstitutionConsume {

    fun prefer(types: List<String>): ConstitutionPreference {
        val clean = types.map { it.trim() }.filter { it.isNotBlank() }.distinct()
        if (clean.isEmpty()) {
            return ConstitutionPreference(
                types = emptyList(),
                preferredMethods = emptyList(),
                hint = "尚无体质结论可引用；不在此重做九种体质问卷。",
            )
        }
        // linkedSetOf keeps first-insertion order and drops repeats, so ["气虚","气郁"] yields Yang,
        // Ding, Jie, An.
        val methods = linkedSetOf<WuMethod>()
        // Each type takes only the first when-branch whose substring it contains, so a string
        // naming several types uses the earliest branch.
        clean.forEach { t ->
            when {
                t.contains("气虚") || t.contains("阳虚") -> {
                    methods.add(WuMethod.Yang)
                    methods.add(WuMethod.Ding)
                }
                t.contains("痰湿") || t.contains("湿热") -> {
                    methods.add(WuMethod.Yang)
                    methods.add(WuMethod.Kai)
                }
                t.contains("阴虚") || t.contains("血瘀") -> {
                    methods.add(WuMethod.An)
                    methods.add(WuMethod.Jie)
                }
                t.contains("气郁") -> {
                    methods.add(WuMethod.Jie)
                    methods.add(WuMethod.An)
                }
                t.contains("平和") -> methods.add(WuMethod.Ding)
                else -> methods.add(WuMethod.Ding)
            }
        }
        val hint = "已引用体质结论「${clean.joinToString("、")}」用于五法任务偏好；不作国家标准体质鉴定替代，也不因体质改写医嘱剂量。"
        return ConstitutionPreference(
            types = clean,
            preferredMethods = methods.toList(),
            hint = hint,
        )
    }
}

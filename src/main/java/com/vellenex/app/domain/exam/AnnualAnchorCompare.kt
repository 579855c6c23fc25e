/*
 * Pairs each annual or abnormal exam indicator with a matching daily value and returns one display
 * row per indicator. Indicators are deduplicated by code, or by label when the code is blank, and
 * the first one is kept.
 */
package com.vellenex.app.domain.exam

object AnnualAnchorCompare {

    fun build(
        annual: List<ExamIndicator>,
        dailyByCode: Map<String, String>,
    ): List<AnnualAnchorRow> {
        return annual.filter { it.kind == "annual" || it.kind == "abnormal" }
            .distinctBy { it.code.ifBlank { it.label } }
            .map { ind ->
                val code = ind.code.ifBlank { ind.label }
                // Takes the first map entry, in iteration order, that matches ignoring case on any
                // of these: equal code, key containing the code, label containing the key, or key
                // containing the label's first two characters.
                val daily = dailyByCode.entries.find { (k, _) ->
                    k.equals(ind.code, true) ||
                        (ind.code.isNotBlank() && k.contains(ind.code, true)) ||
                        ind.label.contains(k, true) ||
                        (ind.label.isNotBlank() && k.contains(ind.label.take(2), true))
                }?.value
                // For example, value 5.6 with unit mmol/L gives "5.6 mmol/L".
                val annualVal = listOf(ind.value, ind.unit).filter { it.isNotBlank() }.joinToString(" ")
                val note = if (daily != null && daily.isNotBlank()) {
                    "年检为金标准锚点；日常为过程趋势，二者不互相替代。"
                } else {
                    "年检锚点已记录；日常记录不足，不推断向好或恶化。"
                }
                AnnualAnchorRow(
                    label = ind.label.ifBlank { ind.code },
                    annualValue = annualVal,
                    dailyValue = daily?.ifBlank { "—" } ?: "—",
                    note = note,
                )
            }
    }
}

/*
 * Defines which product types the mall may sell and which only the medical track may sell,
 * describes the two tracks, and flags absolute or curative claim keywords in text.
 */
package com.vellenex.app.domain.care

object CareTrack {

    /** 商城可售 */
    val MALL_SELLABLE = setOf("药食同源", "营养素", "普通食品", "用品", "器械")

    /** 仅套餐·医药链可售 */
    val MED_ONLY = setOf("饮片", "处方药", "OTC", "代煎")

    data class TrackDef(
        val code: String,
        val label: String,
        val scope: String,
        val boundary: String,
        val entry: String,
    )

    val TRACKS = listOf(
        TrackDef(
            "care", "养身 · 单品栏",
            "药食同源、普通食品、保健食品、器械与用品",
            "不宣称疗效、不按病名售卖、不承载诊断结论",
            "单品",
        ),
        TrackDef(
            "med", "医药 · 诊疗与药事",
            "诊断、处方、针灸、外治、调配、代煎、用药指导",
            "凭有效处方进入药事；单品栏不得完成诊疗",
            "套餐 · 医药",
        ),
    )

    fun isMallSellable(productType: String): Boolean = productType in MALL_SELLABLE

    /** 绝对化/疗效断言关键词 */
    private val CLAIMS = listOf(
        Regex("治愈|根治|包治") to "治愈类",
        Regex("逆转|消除结节|散结") to "逆转类",
        Regex("降(血糖|血压|尿酸|血脂)") to "替代治疗类",
        Regex("抗(癌|肿瘤)|抑制肿瘤") to "肿瘤类",
        Regex("疗效|有效率|临床验证有效") to "疗效数据类",
    )

    /**
     * Each pattern is tested on its own, so one text can yield several category labels in list
     * order; for example "根治，降血压" gives the cure label and the replacement-treatment label, and
     * text with no match gives an empty list.
     */
    fun claimHits(text: String): List<String> =
        CLAIMS.filter { (re, _) -> re.containsMatchIn(text) }.map { it.second }

    const val DISEASE_SEARCH_NOTICE =
        "按病名搜索不会直接给出商品。先到「科普 · 病种」确认路径，或到「套餐 · 医药」由专业人员判断。"
}

/*
 * Lists 25 conditions as display names with optional catalog ids, split into three ordered batches
 * of 3, 17 and 5. Entries hold only ids, and diseaseOf resolves them against TcmCatalog.diseases
 * on each call. batchShortName turns the batch labels used in batches into short labels.
 */
package com.vellenex.app.data.tcm

/**
 * 内容优先级 · 25 个病，按批次分组。
 */
object Priority25 {

    /**
     * 一个病种入口。
     *
     * @property planName 展示用名称
     * @property condId 对应 [TcmDisease] 的 id；为 null 表示尚未进入目录
     * @property note 附加说明，默认空串
     */
    data class Entry(
        val planName: String,
        val condId: String?,
        val note: String = "",
    )

    /**
     * 25 个病按批次划分：首期 3 + 第二批 17 + 第三批 5。
     * [batches] 由这三个列表组成。
     */
    val batch1: List<Entry> = listOf(
        Entry("失眠与慢性睡眠障碍", "cond-501"),
        Entry("2型糖尿病及糖代谢异常", "cond-502"),
        Entry("高血压", "cond-504"),
    )

    val batch2: List<Entry> = listOf(
        Entry("高尿酸血症与痛风间歇期", "cond-503"),
        Entry("肥胖与代谢综合征", "cond-601"),
        Entry("血脂异常", "cond-604"),
        Entry("代谢相关脂肪性肝病", "cond-606"),
        Entry("功能性消化不良", "cond-631"),
        Entry("胃食管反流病", "cond-632"),
        Entry("慢性胃炎", "cond-633"),
        Entry("肠易激综合征", "cond-635"),
        Entry("慢性功能性便秘", "cond-636"),
        Entry("过敏性鼻炎", "cond-621"),
        Entry("慢性咽炎", "cond-623"),
        Entry("慢性咳嗽（稳定期）", "cond-624"),
        Entry("膝骨关节炎", "cond-654"),
        Entry("慢性颈肩腰背痛", "cond-650"),
        Entry("围绝经期综合征", "cond-611"),
        Entry("原发性痛经", "cond-642"),
        Entry("偏头痛", "cond-619"),
    )

    /**
     * The last entry has a null condId, so diseaseOf returns null for it, and its note carries the
     * only extra text.
     */
    val batch3: List<Entry> = listOf(
        Entry("骨质疏松症", "cond-612"),
        Entry("多囊卵巢综合征", "cond-610"),
        Entry("慢阻肺稳定期", "cond-627"),
        Entry("脑卒中恢复期", "cond-617"),
        Entry(
            planName = "慢性萎缩性胃炎（专科协同）",
            condId = null,
            note = "专科协同随访 · 目录筹备中",
        ),
    )

    /** 批次名称与对应病种列表，按批次顺序排列。 */
    val batches: List<Pair<String, List<Entry>>> = listOf(
        "首期 · 已开放服务" to batch1,
        "第二批" to batch2,
        "第三批" to batch3,
    )

    /** 按 condId 查找 [TcmDisease]；condId 为空或目录中不存在时返回 null。 */
    fun diseaseOf(entry: Entry): TcmDisease? {
        /**
         * This returns early without scanning the catalog when an entry has no id.
         */
        val condId = entry.condId ?: return null
        /**
         * This is a linear scan on each call, and if ids repeat, the first matching disease wins.
         */
        return TcmCatalog.diseases.firstOrNull { it.id == condId }
    }

    /**
     * 把批次名称截短成"首批/第二批/第三批"；无法识别时原样返回。
     */
    fun batchShortName(batchName: String): String = when {
        // The match is by prefix, so the label "首期 · 已开放服务" in batches maps to "首批" and the
        // trailing text is dropped.
        batchName.startsWith("首期") -> "首批"
        batchName.startsWith("第二批") -> "第二批"
        batchName.startsWith("第三批") -> "第三批"
        else -> batchName
    }
}

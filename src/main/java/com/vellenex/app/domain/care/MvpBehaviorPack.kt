/*
 * Defines one fixed behavior pack for each of five condition paths and looks a pack up from a path
 * id. Each pack lists three daily items and its lab hints. Each item carries a title, amount,
 * timing, completion rule, stop condition and evidence hint.
 */
package com.vellenex.app.domain.care

object MvpBehaviorPack {

    /**
     * Arguments are passed by position, so their order must match the BehaviorItem constructor;
     * swapping two strings here would silently mislabel fields.
     */
    private fun item(
        id: String,
        title: String,
        howMuch: String,
        whenToDo: String,
        doneWhen: String,
        stopWhen: String,
        evidenceHint: String,
    ): BehaviorItem = BehaviorItem(id, title, howMuch, whenToDo, doneWhen, stopWhen, evidenceHint)

    /**
     * Item ids are unique within a pack, but not across packs: the sugar and lipid packs both
     * reuse identical stop texts, and only ids like walk and walk2 keep the walking items apart.
     */
    val packs: List<PathBehaviorPack> = listOf(
        PathBehaviorPack(
            pathId = "cond-502",
            pathLabel = "糖代谢",
            daily = listOf(
                item("walk", "餐后步行", "10–15 分钟", "正餐后", "计步或自报完成", "胸痛气短立即停并就医", "自报/设备"),
                item("carb", "主食替代一餐", "按份量卡", "午餐或晚餐", "勾选完成", "医嘱另有规定时以医嘱为准", "自报"),
                item("bg", "按频次测血糖", "医嘱次数", "空腹或餐后窗", "数值入库", "低血糖症状先处理再记录", "设备/手填"),
            ),
            labHints = listOf("空腹血糖", "HbA1c"),
        ),
        PathBehaviorPack(
            pathId = "cond-504",
            pathLabel = "血压",
            daily = listOf(
                item("bp", "晨测血压", "1 次", "起床后安静坐位", "数值入库", "读数异常按就医提醒处理", "设备/手填"),
                item("sodium", "低钠一餐", "少放盐一餐", "当日任一正餐", "勾选完成", "医嘱限盐更严时从其规定", "自报"),
                item("wake", "固定起床", "同一时段 ±30 分", "晨间", "自报起床时刻", "夜班等特殊作息先标注", "自报"),
            ),
            labHints = listOf("诊室血压", "生化按医嘱"),
        ),
        PathBehaviorPack(
            pathId = "cond-503",
            pathLabel = "尿酸",
            daily = listOf(
                item("water", "饮水提醒", "按医嘱杯数", "白天分散", "杯数勾选", "水肿等禁令时停", "自报"),
                item("purine", "嘌呤餐次记录", "晚餐为主", "餐后", "记录完成", "急性发作期先就医", "自报"),
                item("weight", "周体重", "1 次/周", "晨起", "数值入库", "—", "手填"),
            ),
            labHints = listOf("血尿酸"),
        ),
        PathBehaviorPack(
            pathId = "cond-601",
            pathLabel = "超重 / 肥胖代谢",
            daily = listOf(
                item("walk2", "日常步行", "按可耐受", "白天", "计步或自报", "关节剧痛停", "自报/设备"),
                item("portion", "一餐份量", "按份量工具", "正餐", "勾选完成", "医嘱能量处方优先", "自报"),
                item("waist", "周腰围或体重", "1 次/周", "晨起", "数值入库", "—", "手填"),
            ),
            labHints = listOf("代谢套餐按医嘱"),
        ),
        PathBehaviorPack(
            pathId = "cond-604",
            pathLabel = "血脂",
            daily = listOf(
                item("fiber", "膳食纤维一餐", "一餐加蔬菜/全谷", "正餐", "勾选完成", "消化不适减量", "自报"),
                item("cardio", "有氧活动", "按可耐受", "白天", "自报完成", "胸痛气短立即停并就医", "自报/设备"),
                item("labcal", "复查日历确认", "按医嘱日", "节点日", "确认已约或已查", "—", "自报"),
            ),
            labHints = listOf("血脂四项"),
        ),
    )

    /**
     * A null id returns null without searching.
     */
    fun forPath(pathId: String?): PathBehaviorPack? {
        if (pathId == null) return null
        // Matches on an exact id or on any id that contains a pack id. The first pack in list
        // order wins. For example, "cond-502-a" contains "cond-502" and resolves to the sugar
        // pack. "cond-5021" would match the same pack. An id containing no pack id returns null.
        return packs.find { it.pathId == pathId || pathId.contains(it.pathId) }
    }
}

/*
 * Defines the fixed six-stage mainline as one object: an ordered list of stage definitions, each
 * tying a MainlineStageKey to its display texts and the navigation entries that lead into that
 * stage. The list is built once, when the object is first accessed, and byKey resolves a key to
 * its definition by scanning the list. MainlineStageState pairs a key with a StageStatus, a note
 * and optional evidence, wait reason and owner, so the static catalogue itself holds no status.
 */
package com.vellenex.app.core.nav

object Mainline {
    /**
     * Order matters: stages appear in flow order and each index equals its list position plus one,
     * so Identify is 1 and Review is 6. Every MainlineStageKey value appears exactly once, which
     * byKey depends on. Entry routes are either literal path strings or values returned by calls
     * on R, evaluated once during initialization. The Intervene stage has four entries and every
     * other stage has three.
     */
    val stages: List<MainlineStageDef> = listOf(
        MainlineStageDef(
            key = MainlineStageKey.Identify,
            index = 1,
            name = "识别",
            desc = "确认我是谁、关注什么目标——建档与主体授权",
            domain = "账号 / 健康主体 / 目标",
            input = "登录状态、健康主体、自选目标、逐项授权",
            output = "账号、目标与授权记录",
            owner = "用户本人（家属代理需授权）",
            entries = listOf(
                MainlineEntry("选目标", "app/goal"),
                MainlineEntry("渐进建档", "app/onboarding"),
                MainlineEntry("隐私与授权", "app/privacy")
            )
        ),
        MainlineStageDef(
            key = MainlineStageKey.Collect,
            index = 2,
            name = "采集",
            desc = "戒指/手链持续数据 + 自报 + 检查报告，来源分别标注",
            domain = "设备 / 四类资料 / 检查（横向能力）",
            input = "戒指/手链同步样本、用户自报、上传报告（OCR 候选待确认）",
            output = "观察记录（实测 / 按设备推算，测量时间与接收时间分开）",
            owner = "设备连接 + 用户",
            entries = listOf(
                MainlineEntry("设备中心", "app/device-hub"),
                MainlineEntry("实时测量", "app/measure"),
                MainlineEntry("微体检", "app/micro-check")
            )
        ),
        MainlineStageDef(
            key = MainlineStageKey.Understand,
            index = 3,
            name = "理解",
            desc = "算法模型把观察组织为目标—假设—问题，并产出四维评估",
            domain = "健康模型 / 判读规则 / 基线",
            input = "观察记录、规则版本、基线快照",
            output = "判读候选 / 四维评估 / 资料缺口",
            owner = "算法数据角色（判读）+ 专业人员（确认）",
            entries = listOf(
                MainlineEntry("三层解读", R.layersRoute()),
                MainlineEntry("AI 判读", R.aiJudgementRoute()),
                MainlineEntry("硬件数据评估", R.aiJudgementRoute("hardware"))
            )
        ),
        MainlineStageDef(
            key = MainlineStageKey.Intervene,
            index = 4,
            name = "干预",
            desc = "按评估与缺口匹配套餐/五法任务/单品/服务；医疗专业路径独立进入",
            domain = "慢病解析 → 改善套餐 → 组件 → 单品；医疗专业路径",
            input = "判读结果、资料缺口、适配校验、套餐模板",
            output = "协调计划 / 套餐实例 / 任务 / 处方引用",
            owner = "健康管理师 / 专业人员（医疗）",
            entries = listOf(
                MainlineEntry("套餐选购", R.packagesRoute()),
                MainlineEntry("智能推荐", R.packagesRoute("recommend")),
                MainlineEntry("今日任务", "app/tasks"),
                MainlineEntry("医药", "app/clinical")
            )
        ),
        MainlineStageDef(
            key = MainlineStageKey.Fulfill,
            index = 5,
            name = "履约",
            desc = "普通商品/服务交付 + 互联网医院就诊 + 药方核验审方调配代煎",
            domain = "订单 / 交付 / 药事履约",
            input = "已确认套餐与可选项、有效处方、机构/药房资质",
            output = "子订单 / 权益 / 处方核验→审方→调配→代煎→取药",
            owner = "供应链 / 合作医疗机构 / 合作药房",
            entries = listOf(
                MainlineEntry("我的用药", "app/medication"),
                MainlineEntry("我的权益", "app/me"),
                MainlineEntry("售后与工单", "app/support")
            )
        ),
        MainlineStageDef(
            key = MainlineStageKey.Review,
            index = 6,
            name = "复盘",
            desc = "阶段复盘引用基线/计划版本/其他影响因素；慢病改善跟踪与调整",
            domain = "复盘报告 / 基线 / 改善跟踪",
            input = "基线快照、全部方案版本、执行与数据覆盖、其他影响因素",
            output = "复盘报告（待生成→待数据→待复核→已确认）/ 下一阶段新版本",
            owner = "复盘负责人（医疗结论需专业主体）",
            entries = listOf(
                MainlineEntry("复盘报告", "app/review"),
                MainlineEntry("逆转跟踪", "app/reverse-tracking"),
                MainlineEntry("基线建立", "app/baseline")
            )
        )
    )

    /**
     * Records a stage's progress rather than its definition. Only key, status and note are
     * required; evidenceRefs defaults to an empty list, and waitReason and owner default to null,
     * unlike the non-null owner text on MainlineStageDef.
     */
    data class MainlineStageState(
        val key: MainlineStageKey,
        val status: StageStatus,
        val note: String,
        val evidenceRefs: List<String> = emptyList(),
        val waitReason: String? = null,
        val owner: String? = null
    )

    /**
     * Scans the six stages in order. first throws NoSuchElementException when nothing matches,
     * which the one-stage-per-key list rules out. Example: byKey(MainlineStageKey.Collect) returns
     * the definition with index 2.
     */
    fun byKey(key: MainlineStageKey): MainlineStageDef = stages.first { it.key == key }
}

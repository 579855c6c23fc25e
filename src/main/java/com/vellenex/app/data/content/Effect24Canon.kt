/*
 * Holds four fixed text plates for the steady-state rebuild topic, each pairing a drawable
 * resource with a title, subtitle, grouped bullet points, value statements and a footer. forFrame
 * maps four route strings to these plates and returns null for any other route, so callers must
 * handle that case. The plates are built once, when the object is first used, and every caller
 * shares the same read-only instances.
 */
package com.vellenex.app.data.content

import com.vellenex.app.R

/**
 * 统一效果图中稳态重建专题 4 张图的结构化文字内容。
 */
object Effect24Canon {

    /**
     * A labelled group of bullet strings, kept in display order; across the plates below a group
     * holds three to five points.
     */
    data class Pillar(val label: String, val points: List<String>)
    /**
     * One picture with its text: page is its position in the ordered set (5 to 8 here), and
     * drawable is an Android resource id. Across the plates, pillars holds three to five groups
     * and values three or four statements.
     */
    data class Plate(
        val page: Int,
        val drawable: Int,
        val title: String,
        val subtitle: String,
        val pillars: List<Pillar>,
        val values: List<String>,
        val footer: String,
    )

    /**
     * A compile-time string constant; none of the plates or forFrame reads it.
     */
    const val SOURCE = "示例医馆_24张统一效果图_顺序版.pdf"

    /**
     * Returned for "app/steady/rebuild". Its four pillars follow the order of the subtitle and end
     * with the outcome layer.
     */
    val MODEL = Plate(
        page = 5, drawable = R.drawable.effect24_05_model,
        title = "3451 稳态重建总模型",
        subtitle = "神分三层 · 四位一体 HDEB · 五法协同 · 稳态重建",
        pillars = listOf(
            Pillar("第一层 · 神分三层", listOf("总神（神机）：生命觉醒、意志统领全身", "轴分神（神识）：思维逻辑、神经内分泌", "五脏藏神（神志）：脏腑功能、气血精微")),
            Pillar("第二层 · 四位一体 HDEB", listOf("H 人文神识：价值观、情绪、人际关系", "D 饮食脾意：饮食结构、营养代谢", "E 环境肺魄：自然环境、生活习惯、社会环境", "B 生理生化：脏腑功能、代谢系统、免疫状态")),
            Pillar("第三层 · 五法协同", listOf("安神", "解郁", "开窍", "定志", "养正")),
            Pillar("第四层 · 稳态重建（结局）", listOf("恢复自稳态", "减少复发", "提升生命质量")),
        ),
        values = listOf(
            "统一认知框架：中医整体观与现代医学、环境、社会融为一体",
            "支持个体化干预：因人、因时、因地配置方案",
            "支持长期管理：持续干预与动态评估，指向稳态重建",
        ),
        footer = "重建人体稳态 · 提升生命质量 · 健康中国新范式",
    )

    /**
     * Returned for "app/steady/layers". The last pillar has five points, one per organ, while the
     * two before it have three each.
     */
    val LAYERS = Plate(
        page = 6, drawable = R.drawable.effect24_06_layers,
        title = "神分三层模型",
        subtitle = "总神、轴分神、五脏藏神的状态解释与临床干预框架",
        pillars = listOf(
            Pillar("总神（神机）· 神明则生", listOf(
                "核心：生命总动力与整体精神状态；统领意识、思维、情绪与生命力",
                "观察：精神状态、意识清晰度、情绪稳定、生命力与耐力",
                "方向：安神调神经、改善睡眠情绪、提升整体精神、降低心理压力",
            )),
            Pillar("轴分神（神识）· 轴顺则和", listOf(
                "核心：神经—内分泌—免疫关键调节轴；连接脏腑与神志",
                "观察：神经功能、内分泌水平、免疫调节、应激反应与适应力",
                "方向：调节神经内分泌平衡、增强免疫、改善应激、促进身心合一",
            )),
            Pillar("五脏藏神（神志）· 脏和则安", listOf(
                "心藏神：精神、睡眠、记忆",
                "肝藏魂：情绪、胆识、决断",
                "脾藏意：思虑、消化、气血化生",
                "肺藏魄：悲忧、呼吸、卫气",
                "肾藏志：意志、精力、生长发育",
            )),
        ),
        values = listOf(
            "统一诊断层次：由整体到局部、由功能到脏腑的神志评估体系",
            "提高干预针对性：分层策略、个体化与综合调养",
            "服务慢病长期管理：从神志状态入手，改善身心功能、延缓进展",
        ),
        footer = "神明则生 · 轴顺则和 · 脏和则安",
    )

    /**
     * Returned for "app/steady/hdeb". The pillar labels start with H, D, E and B, in the same
     * order as the model name.
     */
    val HDEB = Plate(
        page = 7, drawable = R.drawable.effect24_07_hdeb,
        title = "四位一体 HDEB 模型",
        subtitle = "融合人文、饮食、环境、生理四大维度，构建整体健康评估与干预模型",
        pillars = listOf(
            Pillar("H · 人文神识", listOf(
                "价值观：人生信念、生活目标、价值追求",
                "情绪：情绪状态、心理韧性、精神压力",
                "社会关系：家庭关系、社会支持、人际互动",
            )),
            Pillar("D · 饮食脾意", listOf(
                "饮食结构：食物种类、进食习惯、进餐规律",
                "营养代谢：营养摄入、消化吸收、代谢平衡",
                "脾胃功能：运化功能、食欲调节、营养转化",
            )),
            Pillar("E · 环境肺魄", listOf(
                "自然环境：空气、水质、气候、居住环境",
                "生活习惯：睡眠规律、运动习惯、生活方式",
                "社会环境：工作环境、社区氛围、社会支持",
            )),
            Pillar("B · 生理生化", listOf(
                "脏腑功能：心肝肺肾、脏腑协调、功能评估",
                "代谢系统：能量代谢、物质代谢、内分泌调节",
                "免疫状态：免疫平衡、抗病能力、自我修复",
            )),
        ),
        values = listOf(
            "支持整体评估：四维信息整合，识别健康风险，建立个性化健康画像",
            "支持个性化干预：据四维结果制定精准干预，多维协同",
            "支持长期稳态管理：动态监测评估，持续优化策略",
        ),
        footer = "天人合一 · 系统协同 · 整体观 · 动态平衡",
    )

    /**
     * Returned for "app/steady/methods". Its five pillar labels name the same five methods, in the
     * same order, as MODEL's third pillar, so edit the two together.
     */
    val METHODS = Plate(
        page = 8, drawable = R.drawable.effect24_08_methods,
        title = "五法协同", subtitle = "五法协同 = 从单一干预走向系统稳态重建",
        pillars = listOf(
            Pillar("安神 · 睡眠与情绪稳态", listOf("改善睡眠质量", "稳定情绪波动", "缓解焦虑紧张", "恢复身心平衡")),
            Pillar("解郁 · 情志疏导与压力调节", listOf("疏肝解郁调气机", "缓解压力与情绪", "改善抑郁倾向", "重建积极心态")),
            Pillar("开窍 · 认知清晰与感知激活", listOf("促进认知功能", "提升专注力与记忆", "激活感知与反应", "增强大脑活力")),
            Pillar("定志 · 行为坚持与意志重建", listOf("增强自我控制力", "建立健康行为习惯", "提升执行力与毅力", "重塑积极人生节奏")),
            Pillar("养正 · 体质扶正与长期恢复", listOf("增强正气与免疫力", "改善体质与代谢", "减少复发与反弹", "实现长期健康恢复")),
        ),
        values = listOf(
            "整体调理，标本兼顾",
            "多维协同，相互增效",
            "恢复稳态，减少复发",
            "身心同治，重建健康人生",
        ),
        footer = "安 · 解 · 开 · 定 · 养 —— 五法协同推进稳态重建",
    )

    /** 按帧路由返回对应的专题图；未知路由返回 null。 */
    fun forFrame(frameRoute: String): Plate? = when (frameRoute) {
        "app/steady/rebuild" -> MODEL
        "app/steady/layers" -> LAYERS
        "app/steady/hdeb" -> HDEB
        "app/steady/methods" -> METHODS
        else -> null
    }
}

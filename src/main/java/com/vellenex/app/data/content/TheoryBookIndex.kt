/*
 * Holds fixed metadata and Chinese summary text for one book as compile-time constants, plus four
 * cards that tie each HDEB domain letter to a chapter range and a route string. Everything is
 * immutable, so no call order or shared mutable state is involved.
 */
package com.vellenex.app.data.content

object TheoryBookIndex {

    const val EDITION = "2026 年 10 月第 1 版"
    const val ISBN = "978-99996-965-0-0"
    const val CHAPTERS = 60
    const val DISCLAIMER = "本书内容主要用于学术讨论、专业教学与临床思路交流，不替代个体化诊疗意见。"
    const val SOURCE = "20261109中醫現代化慢病逆轉治療學-E1710.pdf"

    /** 上篇 01–05 章概述：神论三层·四位一体·五法协同 */
    val shangSummary: String =
        "上篇第 01–05 章铺垫「神论三层·四位一体·五法协同」；完整定义见第 04 章。"

    /**
     * Const strings are inlined at each use site, so edits here need callers recompiled.
     */
    const val SHENLUN =
        "察神是中医整体观察的重要切入点。总神、轴系相关表现与五脏藏神，可用于整理患者的精神、情绪、认知、行为与形体功能，须与病史、四诊、症状、功能及现代医学检查合参，不可由单一量表、设备或生化指标直接判定。"

    const val HDEB =
        "治慢病可察四域：人文资讯（H）、饮食输入（D）、环境节律（E）与生理生化（B）。四域用于发现遗漏因素、协调不同专业；并非人人必须全域干预。"

    const val WUFA =
        "安、解、开、定、养，是本书用于整理干预目标的五类治法。五法不是固定方药、设备或技术清单。"

    const val STEADY_MEANING =
        "稳态重建的内涵就是神论三层、四位一体、五法协同：以神论整体识人，以四位一体察可干预域，以五法配置跨域行动，从而推进由较不利病理状态向较佳、较稳定状态转变。"

    const val STEADY_BOUNDARY =
        "由病理状态向较佳稳态回归，仅是理解慢病改善过程的一种系统性表述，不能替代具体病种的控制、缓解、复发和预后标准。其推进依托神论三层、四位一体、五法协同，而非另立第四套框架。"

    const val PATH_LINE =
        "以神论三层回答「如何整体识人」；以四位一体回答「失衡发生于哪些可干预域」；以五法协同回答「如何配置跨域行动」；稳态重建为同一工程的结局环节，不是四套平行理论。"

    /**
     * Cards follow the H, D, E, B order that the HDEB text introduces. Route values are plain
     * strings with no validation in this object.
     */
    val hdebCards: List<HdebCard> = listOf(
        HdebCard(
            domain = "H",
            title = "人文资讯参数——神论三层的评估、干预与稳态追踪",
            chapterRange = "第 06–17 章",
            summary = "总神与轴分神、调神与轴系及藏神。",
            route = "app/steady/layers",
        ),
        HdebCard(
            domain = "D",
            title = "饮食输入参数——五法协同下的营养、节律与稳态支持",
            chapterRange = "第 18–29 章",
            summary = "药食同源工作模型、阶段化管理与施膳边界。",
            route = "app/steady/methods",
        ),
        HdebCard(
            domain = "E",
            title = "环境参数——自然、社会与生活节律的稳态支持条件",
            chapterRange = "第 30–42 章",
            summary = "天人相应、六淫、时间节律与支持性环境。",
            route = "app/steady/rebuild",
        ),
        HdebCard(
            domain = "B",
            title = "生化内稳参数——状态观察、风险校验与稳态回馈",
            chapterRange = "第 43–56 章",
            summary = "核心慢病协同、指标解读与长期维持。",
            route = "app/conditions",
        ),
    )

    /**
     * chapterRange is display text, not parsed numbers, so it cannot be checked against CHAPTERS.
     */
    data class HdebCard(
        val domain: String,
        val title: String,
        val chapterRange: String,
        val summary: String,
        val route: String,
    )
}

/*
 * Holds the fixed scripts for two demo tours as top-level lists. Each STOPS entry pairs a step
 * number and a time cue with a title, a line to say and a note on what to do. It also carries
 * either a route or, where there is no in-app screen, a null route with an action text.
 * THEORY_STOPS entries carry only an index, a title, talk text and a route. Some routes are
 * literal strings, while others come from R helper functions.
 */
package com.vellenex.app.ui.demo

import com.vellenex.app.core.nav.R

/**
 * In list order the indexes run from 1 to 8 and the time cues rise from "0:30" to "9:00". Step 7
 * is the only stop with a null route, and its action "另屏演示" points the presenter to a separate
 * screen instead of an app route.
 */
internal val STOPS: List<DemoTourStop> = listOf(
    DemoTourStop(1, "0:30", "首页 · 今日三件事",
        "用户每天只看三件事：目标、昨晚睡眠、今日必做。",
        "设备卡（型号 / 电量 / 最后同步）+ 本机记录，全部真实。",
        route = "app/home"),
    DemoTourStop(2, "1:30", "设备 · 真数据",
        "这一屏证明：型号、MAC、固件、最后同步都是真的，不是截图。",
        "设备中心 → 实时测量，先做心率 / 血氧这种快项。",
        route = "app/device-hub"),
    DemoTourStop(3, "2:30", "微体检 · 10 项",
        "约 60 秒拿到约 10 项，每项标明实测或按设备推算。",
        "用预跑结果；现场不要跑全量，MET 在设备侧不响应。",
        route = "app/micro-check"),
    DemoTourStop(4, "3:30", "三层 · 证据与待补项",
        "我们不给结论，而是把数据组织成证据、假设和待补项。",
        "三层解读 → AI 解读；AI 只出候选，专业结论由医生 / 药师签发。",
        route = R.layersRoute()),
    DemoTourStop(5, "4:30", "套餐 · 从数据到动作",
        "三档价格带出 8 周任务，用户知道今天做什么、谁负责。",
        "基础 ¥299 / 标准 ¥927 / 金 ¥1,467；价格按必需包含项合计。",
        route = R.packagesRoute()),
    DemoTourStop(6, "6:00", "执行与复盘 · 三条进度",
        "行动、交付、结果分开记，不拿成交当健康结果。",
        "今日任务 → 执行打卡 → 复盘；等待项有责任方和下一动作。",
        route = "app/tasks"),
    DemoTourStop(7, "7:00", "平台 · 可规模化",
        "一个人背后是案例、服务、设备质量三套系统。",
        "切到 PC 后台：平台总览 → 案例工作台 → 设备与数据质量。",
        route = null, action = "另屏演示"),
    DemoTourStop(8, "9:00", "收束 · 我们不做什么",
        "不承诺疗效、不越界诊断、不编造项目——克制才是可信度。",
        "平台定位一页看懂：四条差异，每条都有可查看证据。",
        route = R.aboutRoute("why")),
)

/**
 * Indexes run from 1 to 5 in list order. All fields are passed by name here, while STOPS passes
 * most of its fields by position.
 */
internal val THEORY_STOPS: List<TheoryStop> = listOf(
    TheoryStop(
        index = 1,
        title = "稳态重建 · 六阶段主线",
        talk = "资料准备 → 基线观察 → 启动执行 → 调整观察 → 维持跟踪 → 阶段完成。首屏把神论三层做成驾驶舱：目标与负担、影响因素、具体问题。",
        route = "app/home",
    ),
    TheoryStop(
        index = 2,
        title = "神论三层 · 总神 / 轴神 / 藏神",
        talk = "总神看整体目标与负担，轴神看影响因素与待验证关联，藏神落到具体问题与动作。理论标签只用于解释与追溯，不构成诊断结论。",
        route = R.layersRoute(),
    ),
    TheoryStop(
        index = 3,
        title = "四位一体 HDEB · 四域观察",
        talk = "H 人文神识、D 饮食摄入、E 环境设置、B 生理生化。运动和活动归 B 的行为观察，E 只指环境设置；缺失只限制依赖它的判断。",
        route = "app/health",
    ),
    TheoryStop(
        index = 4,
        title = "五法协同 · 安 / 解 / 开 / 定 / 养",
        talk = "五法只解释与跟踪任务，不创建或更改药物、药味、剂量；任务按真实需求稀疏建立，不把 60 格填满。",
        route = "app/tasks",
    ),
    TheoryStop(
        index = 5,
        title = "医药 · L3 / L4 专业层",
        talk = "医和药是一级能力，不再埋在服务里：医（问诊 / 复诊）、药（处方 / 审方 / 调配）、用药、安全四段直达；角标只来自真实待推进状态。",
        route = "app/clinical",
    ),
)

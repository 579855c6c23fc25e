/*
 * Builds the input-field definitions for evidence collection forms from fixed tables in code.
 * fieldsFor maps each exact evidence id in the glu-, htn-, ev- and ua- groups to a hard-coded list
 * of EvidenceField entries, and returns an empty list for any other id.
 * fieldsForDiseaseRequirement handles only ids that start with "cond-". It picks a list by the
 * id's suffix; for any other suffix it calls unitOfIndicator on the label, which decides between a
 * numeric field with a unit and a single free-text note. Nothing is cached or shared between
 * calls, so the functions can be called in any order.
 */
package com.vellenex.app.domain.theory

/**
 * Field keys are unique only within one returned list. sleepHours appears under htn-e2, ua-e1 and
 * cond-*-e1, and medNote under ev-b5 and cond-*-rx. concern is a MultiChoice under ev-h1 but a
 * Note under cond-*-h1, so a key alone does not identify a field's type.
 */
object EvidenceFormSpec {

    /**
     * 条件 [evidenceId] 的异步采集表单字段。字段、选项与数值量程均在此固定定义；
     * 未登记的 evidenceId 返回空列表（视作无字段）。
     */
    fun fieldsFor(evidenceId: String): List<EvidenceField> = when (evidenceId) {
        // ================= 高血糖（glu-*） =================
        "glu-b1" -> listOf(
            EvidenceField("fbg", "空腹血糖", EvidenceFieldType.Number, unit = "mmol/L", numberHint = "2.5–25"),
            EvidenceField("fbgDays", "记录天数", EvidenceFieldType.Number, unit = "天", numberHint = "1–30"),
        )
        "glu-b2" -> listOf(
            EvidenceField("ppg", "餐后 2 小时血糖", EvidenceFieldType.Number, unit = "mmol/L", numberHint = "3–30"),
            EvidenceField("ppgDays", "记录天数", EvidenceFieldType.Number, unit = "天", numberHint = "1–30"),
        )
        "glu-b3" -> listOf(
            EvidenceField(
                "gluDrug", "降糖治疗（可多选）", EvidenceFieldType.MultiChoice,
                options = listOf("未用药", "口服药", "胰岛素", "GLP-1"),
            ),
            EvidenceField("gluDrugNote", "药名与执行情况", EvidenceFieldType.Note, required = false),
        )
        "glu-b4" -> listOf(
            EvidenceField("hba1c", "最近糖化血红蛋白", EvidenceFieldType.Number, unit = "%", numberHint = "4–15", required = false),
            EvidenceField("examDate", "检查时间", EvidenceFieldType.Choice,
                listOf("3 个月内", "3–6 个月", "6 个月以上", "未查"), required = false),
        )
        "glu-d1" -> listOf(
            EvidenceField("mealRhythm", "三餐规律", EvidenceFieldType.Choice,
                listOf("规律", "偶尔不规律", "经常不规律")),
            EvidenceField("staple", "每餐主食量", EvidenceFieldType.Choice,
                listOf("一小碗以内", "一碗", "一碗以上")),
            EvidenceField("snack", "加餐频次", EvidenceFieldType.Choice,
                listOf("不加餐", "每天 1 次", "每天 2 次以上")),
        )
        "glu-d2" -> listOf(
            EvidenceField("sugaryDrink", "含糖饮料", EvidenceFieldType.Choice,
                listOf("不喝", "每周 1–2 次", "几乎每天")),
            EvidenceField("dessert", "甜点/夜宵", EvidenceFieldType.Choice,
                listOf("很少", "每周 1–2 次", "几乎每天")),
        )
        "glu-e1" -> listOf(
            EvidenceField("mealTime", "三餐时间是否固定", EvidenceFieldType.Choice,
                listOf("固定", "偶尔变动", "经常变动")),
            EvidenceField("postMealWalk", "餐后活动", EvidenceFieldType.Choice,
                listOf("10 分钟以上", "不足 10 分钟", "基本不动")),
        )
        "glu-h1" -> listOf(
            EvidenceField("barrier", "执行难点（可多选）", EvidenceFieldType.MultiChoice,
                options = listOf("应酬多", "外卖为主", "记录麻烦", "饥饿难忍", "家人饮食难协调")),
        )
        "glu-h2" -> listOf(
            EvidenceField("stress", "近期压力", EvidenceFieldType.Choice, listOf("低", "中", "高")),
            EvidenceField("sleepQuality", "睡眠质量", EvidenceFieldType.Choice, listOf("好", "一般", "差")),
        )
        // ================= 高血压（htn-*） =================
        "htn-b1" -> listOf(
            EvidenceField("sbp", "收缩压均值", EvidenceFieldType.Number, unit = "mmHg", numberHint = "80–220"),
            EvidenceField("dbp", "舒张压均值", EvidenceFieldType.Number, unit = "mmHg", numberHint = "40–140"),
            EvidenceField("bpDays", "连续记录天数", EvidenceFieldType.Number, unit = "天", numberHint = "1–30"),
        )
        "htn-b2" -> listOf(
            EvidenceField("restHr", "静息心率", EvidenceFieldType.Number, unit = "bpm", numberHint = "35–150"),
        )
        "htn-b3" -> listOf(
            EvidenceField(
                "antiHtnDrug", "降压药（可多选）", EvidenceFieldType.MultiChoice,
                options = listOf("未用药", "单药", "两种及以上", "按需服用"),
            ),
            EvidenceField("drugNote", "药名与执行情况", EvidenceFieldType.Note, required = false),
        )
        "htn-b4" -> listOf(
            EvidenceField(
                "exam", "已有检查（可多选）", EvidenceFieldType.MultiChoice,
                options = listOf("无", "血生化", "心电图", "心脏超声", "尿常规"),
            ),
        )
        "htn-d1" -> listOf(
            EvidenceField("salt", "口味咸淡", EvidenceFieldType.Choice, listOf("清淡", "一般", "偏咸")),
            EvidenceField("takeout", "外卖/加工食品频次", EvidenceFieldType.Choice,
                listOf("很少", "每周 1–3 次", "几乎每天")),
        )
        "htn-d2" -> listOf(
            EvidenceField("alcohol", "饮酒频次", EvidenceFieldType.Choice,
                listOf("不喝", "每周 1–2 次", "每周 3 次以上")),
            EvidenceField("alcoholAmount", "每次饮酒量", EvidenceFieldType.Number, unit = "两", numberHint = "0–20", required = false),
        )
        "htn-e1" -> listOf(
            EvidenceField("restBefore", "测量前静坐", EvidenceFieldType.Choice,
                listOf("5 分钟以上", "不足 5 分钟", "不固定")),
            EvidenceField("cuffSite", "袖带位置", EvidenceFieldType.Choice,
                listOf("上臂", "手腕", "不确定")),
            EvidenceField("measureTime", "测量时段", EvidenceFieldType.Choice,
                listOf("早晨", "晚上", "早晚都测", "不固定")),
        )
        "htn-e2" -> listOf(
            EvidenceField("sleepHours", "平均睡眠", EvidenceFieldType.Number, unit = "小时", numberHint = "3–12"),
            EvidenceField("activity", "每周中等强度运动", EvidenceFieldType.Choice,
                listOf("不足 1 次", "1–2 次", "3 次以上")),
        )
        "htn-h1" -> listOf(
            EvidenceField("pressure", "主要压力来源（可多选）", EvidenceFieldType.MultiChoice,
                options = listOf("工作", "家庭", "经济", "疾病担忧", "睡眠不足")),
            EvidenceField("measureAnxiety", "是否害怕测出高值", EvidenceFieldType.Choice,
                listOf("不会", "有点", "很明显")),
        )
        "htn-h2" -> listOf(
            EvidenceField("symptoms", "不适（可多选）", EvidenceFieldType.MultiChoice,
                options = listOf("无", "头晕", "心悸", "胸闷", "头痛")),
        )
        // ================= 睡眠（ev-*） =================
        "ev-b1" -> listOf(
            EvidenceField("nightHr", "夜间心率均值", EvidenceFieldType.Number, unit = "bpm", numberHint = "35–150"),
        )
        "ev-b2" -> listOf(
            EvidenceField("nightSpo2", "夜间血氧均值", EvidenceFieldType.Number, unit = "%", numberHint = "70–100"),
        )
        "ev-b3" -> listOf(
            EvidenceField("nightHrv", "夜间 HRV 均值", EvidenceFieldType.Number, unit = "ms", numberHint = "5–200"),
        )
        "ev-b4" -> listOf(
            EvidenceField("diagnosis", "既往诊断（可多选）", EvidenceFieldType.MultiChoice,
                options = listOf("无", "失眠障碍", "睡眠呼吸暂停", "不宁腿", "其他")),
        )
        "ev-b5" -> listOf(
            EvidenceField("medication", "当前用药（可多选）", EvidenceFieldType.MultiChoice,
                options = listOf("无", "助眠药", "抗焦虑/抗抑郁药", "降压药", "其他")),
            EvidenceField("medNote", "药名与剂量", EvidenceFieldType.Note, required = false),
        )
        "ev-d1" -> listOf(
            EvidenceField("dinnerTime", "晚餐时间", EvidenceFieldType.Choice,
                listOf("18 点前", "18–20 点", "20 点后", "不固定")),
            EvidenceField("nightSnack", "夜宵频次", EvidenceFieldType.Choice,
                listOf("不吃", "每周 1–2 次", "每周 3 次以上")),
            EvidenceField("lateFluid", "睡前 2 小时饮水量", EvidenceFieldType.Choice,
                listOf("少于 200ml", "200–500ml", "500ml 以上")),
        )
        "ev-d2" -> listOf(
            EvidenceField("caffeineLast", "最后一次咖啡因", EvidenceFieldType.Choice,
                listOf("不摄入", "12 点前", "12–15 点", "15–18 点", "18 点后")),
            EvidenceField("caffeineAmount", "每日杯数", EvidenceFieldType.Number, unit = "杯", numberHint = "0–10"),
        )
        "ev-e1" -> listOf(
            EvidenceField("bedTime", "通常入睡时间", EvidenceFieldType.Choice,
                listOf("22 点前", "22–23 点", "23–24 点", "0 点后")),
            EvidenceField("roomLight", "卧室光线", EvidenceFieldType.Choice, listOf("全暗", "有微光", "较亮")),
            EvidenceField("roomNoise", "卧室噪音", EvidenceFieldType.Choice, listOf("安静", "偶有", "较吵")),
        )
        "ev-e2" -> listOf(
            EvidenceField("weekendShift", "周末与工作日作息差", EvidenceFieldType.Choice,
                listOf("小于 1 小时", "1–2 小时", "2 小时以上")),
            EvidenceField("shiftWork", "是否有夜班/倒班", EvidenceFieldType.Choice,
                listOf("否", "偶尔", "长期")),
        )
        "ev-h1" -> listOf(
            EvidenceField(
                "concern", "最想改善的问题（可多选）", EvidenceFieldType.MultiChoice,
                options = listOf("入睡困难", "夜间易醒", "早醒", "白天困倦", "打鼾/憋气", "多梦"),
            ),
            EvidenceField("concernNote", "补充说明", EvidenceFieldType.Note, required = false),
        )
        "ev-h2" -> listOf(
            EvidenceField("dayState", "白天精力", EvidenceFieldType.Choice, listOf("充足", "一般", "困倦", "注意力差")),
            EvidenceField("daySleepMinutes", "白天补觉时长", EvidenceFieldType.Number, unit = "分钟", numberHint = "0–180"),
        )
        // ================= 尿酸（ua-*） =================
        "ua-b1" -> listOf(
            EvidenceField("ua", "血尿酸", EvidenceFieldType.Number, unit = "μmol/L", numberHint = "100–900"),
            EvidenceField("uaWhen", "检查时间", EvidenceFieldType.Choice,
                listOf("1 个月内", "1–3 个月", "3 个月以上")),
        )
        "ua-b2" -> listOf(
            EvidenceField("joint", "关节症状（可多选）", EvidenceFieldType.MultiChoice,
                options = listOf("无", "红肿", "热痛", "活动受限")),
            EvidenceField("jointSite", "部位", EvidenceFieldType.Choice,
                listOf("第一跖趾", "踝", "膝", "手指", "其他"), required = false),
        )
        "ua-b3" -> listOf(
            EvidenceField(
                "uaDrug", "当前用药（可多选）", EvidenceFieldType.MultiChoice,
                options = listOf("未用药", "降尿酸药", "抗炎镇痛", "碱化尿液"),
            ),
            EvidenceField("uaDrugNote", "药名与执行情况", EvidenceFieldType.Note, required = false),
        )
        "ua-d1" -> listOf(
            EvidenceField("purine", "高嘌呤食物频次（可多选）", EvidenceFieldType.MultiChoice,
                options = listOf("内脏", "浓汤", "贝类", "红肉", "基本不吃")),
        )
        "ua-d2" -> listOf(
            EvidenceField("alcoholType", "饮酒类型", EvidenceFieldType.Choice,
                listOf("不喝", "啤酒", "白酒", "黄酒/其他")),
            EvidenceField("alcoholFreq", "饮酒频次", EvidenceFieldType.Choice,
                listOf("每周 1 次以内", "每周 2–3 次", "每周 4 次以上")),
        )
        "ua-e1" -> listOf(
            EvidenceField("waterAccess", "工作环境饮水便利", EvidenceFieldType.Choice,
                listOf("随时可得", "需要走动", "不方便")),
            EvidenceField("sleepHours", "平均睡眠", EvidenceFieldType.Number, unit = "小时", numberHint = "3–12"),
        )
        "ua-h1" -> listOf(
            EvidenceField("party", "聚餐频次", EvidenceFieldType.Choice,
                listOf("很少", "每周 1–2 次", "每周 3 次以上")),
            EvidenceField("trigger", "常见诱因（可多选）", EvidenceFieldType.MultiChoice,
                options = listOf("饮酒", "海鲜", "熬夜", "剧烈运动", "受凉")),
        )
        "ua-h2" -> listOf(
            EvidenceField("waterHabit", "每日饮水", EvidenceFieldType.Choice,
                listOf("少于 1L", "1–1.5L", "1.5–2L", "2L 以上")),
            EvidenceField("reminder", "是否有饮水提醒", EvidenceFieldType.Choice, listOf("有", "无")),
        )
        else -> emptyList()
    }

    /**
     * `cond-*` 条件的“达标需要提供”字段，按 evidenceId 后缀选择：
     * h1 行为；d1 饮食；e1 作息与环境；rx 用药；dx 诊断与检查；
     * 其余按 [label] 推断单位，能推断则为数值字段，否则为文本补充。
     */
    fun fieldsForDiseaseRequirement(evidenceId: String, label: String): List<EvidenceField> = when {
        // This gate comes before every suffix check, so any id outside the cond- namespace gets an
        // empty list. That includes every id fieldsFor knows: "glu-h1" ends with -h1 but still
        // returns nothing here.
        !evidenceId.startsWith("cond-") -> emptyList()
        // An id can end with only one of these suffixes, so their relative order never changes the
        // result. For example, "cond-gout-h1" lands here. The concern note is the one field in
        // this list given without required = false.
        evidenceId.endsWith("-h1") -> listOf(
            EvidenceField("concern", "最想改善的问题", EvidenceFieldType.Note),
            EvidenceField(
                "burden", "执行负担（可多选）", EvidenceFieldType.MultiChoice,
                options = listOf("时间不够", "记不住", "身体不适", "家人支持不足"),
                required = false,
            ),
        )
        // The optional dinner-time choice uses the same four options as dinnerTime under ev-d1,
        // but it is stored under the key lateMeal, so the two answers are not interchangeable by
        // key.
        evidenceId.endsWith("-d1") -> listOf(
            EvidenceField("dietNote", "饮食与习惯记录", EvidenceFieldType.Note),
            EvidenceField("lateMeal", "晚餐时间", EvidenceFieldType.Choice, listOf("18 点前", "18–20 点", "20 点后", "不固定"), required = false),
        )
        // The optional sleepHours field repeats the unit and the 3–12 hint used by htn-e2 and
        // ua-e1.
        evidenceId.endsWith("-e1") -> listOf(
            EvidenceField("envNote", "作息与环境", EvidenceFieldType.Note),
            EvidenceField("sleepHours", "平均睡眠", EvidenceFieldType.Number, unit = "小时", numberHint = "3–12", required = false),
        )
        // This is a single Choice rather than a MultiChoice, so combined use of both kinds of
        // medicine is its own option instead of two separate picks. Details go in the optional
        // medNote.
        evidenceId.endsWith("-rx") -> listOf(
            EvidenceField(
                "medState", "用药情况", EvidenceFieldType.Choice,
                options = listOf("未用药", "正在用药（西药）", "正在用药（中药）", "中西药同用"),
            ),
            EvidenceField("medNote", "药名与频次", EvidenceFieldType.Note, required = false),
        )
        // This is the only cond- suffix whose whole list can be left empty: its one note field is
        // marked required = false.
        evidenceId.endsWith("-dx") -> listOf(
            EvidenceField("dxNote", "诊断与检查", EvidenceFieldType.Note, required = false),
        )
        else -> {
            // For any other cond- id, the form depends on the label text rather than the id, so
            // two ids with the same label get identical fields.
            val unit = unitOfIndicator(label)
            // Worked example: "空腹血糖" contains 血糖, so the unit is "mmol/L" and the result is a
            // Number field plus an optional measurement-time choice. "睡眠时间" contains 时间, so the
            // unit is null and the else branch yields one Note.
            if (unit != null) {
                // Both branches use the key value and reuse the label as the field title. The hint
                // here is a free-text instruction, not a min–max range like the fixed fields in
                // fieldsFor.
                listOf(
                    EvidenceField("value", label, EvidenceFieldType.Number, unit = unit, numberHint = "按实际测量值填写"),
                    EvidenceField("measuredAt", "测量时间", EvidenceFieldType.Choice, listOf("晨起", "餐后", "睡前", "其他"), required = false),
                )
            } else {
                // 无法推断单位的指标 → 单一文本补充
                listOf(EvidenceField("value", label, EvidenceFieldType.Note))
            }
        }
    }

    /**
     * 按标签中的关键字推断指标的测量单位。时间 / 记录 / 照片 / 报告 / 结果等非数值内容
     * 以及无法识别的标签返回 null，由 [fieldsForDiseaseRequirement] 降级为文本补充。
     */
    private fun unitOfIndicator(label: String): String? = when {
        // These exclusions run before every unit rule, so a keyword such as 时间, 记录 or 史 wins over
        // any measurement word: "血压记录" returns null, not mmHg. 功能 is excluded only when 评分 is
        // absent, which lets "肺功能评分" fall through to the score rule and get 分.
        label.contains("时间") || label.contains("记录") || label.contains("照片") ||
            label.contains("报告") || label.contains("结果") || label.contains("史") ||
            label.contains("动作") || (label.contains("功能") && !label.contains("评分")) -> null
        // This rule sits ahead of the 血红蛋白 rule, so "糖化血红蛋白" resolves to % rather than g/L.
        label.contains("糖化") -> "%"
        // Because this rule comes before all the lab and vital-sign rules, a label containing 评分
        // gets 分 even if it also names a measurement matched further down.
        label.contains("评分") -> "分"
        // Glucose and lipid labels share mmol/L. 低密度脂蛋白 is listed separately because it contains
        // none of the other keywords in this rule.
        label.contains("血糖") || label.contains("血脂") || label.contains("胆固醇") ||
            label.contains("甘油三酯") || label.contains("低密度脂蛋白") -> "mmol/L"
        // Uric acid and homocysteine both resolve to μmol/L through this single rule.
        label.contains("尿酸") || label.contains("同型半胱氨酸") -> "μmol/L"
        label.contains("血压") -> "mmHg"
        // This rule must come before the 心率 rule: "心率变异性" also contains 心率 and would otherwise get
        // 次/分 instead of ms.
        label.contains("心率变异") -> "ms"
        // Pulse-rate labels join heart rate here, so "脉率" and "静息心率" both yield 次/分.
        label.contains("心率") || label.contains("脉率") -> "次/分"
        label.contains("血氧") -> "%"
        // 体重 and 握力 both map to kg, through separate rules.
        label.contains("体重") -> "kg"
        // Any label containing 围度 maps to cm, which covers girths not named in the specific checks
        // before it.
        label.contains("腰围") || label.contains("颈围") || label.contains("小腿围") ||
            label.contains("围度") -> "cm"
        // 步数 and 步速 share only one character, so "步速" never matches this rule, and their relative
        // order does not affect results.
        label.contains("步数") -> "步"
        // Latency is checked first, so a label with both "睡眠" and "潜伏" resolves to minutes.
        label.contains("潜伏") -> "分钟"
        // Labels with "时间" were already sent to null above, so only "时长"-style duration labels
        // reach this branch.
        label.contains("睡眠") || label.contains("时长") -> "小时"
        // Everything from here on is reached only when no earlier keyword matched. A temperature
        // label that also contained 血氧 or 心率 would therefore resolve to those units first.
        label.contains("体温") -> "℃"
        label.contains("握力") -> "kg"
        label.contains("步速") -> "m/s"
        // 饮水 is checked before the count rule, so "饮水次数" gets ml, not 次.
        label.contains("饮水") -> "ml"
        label.contains("峰流速") -> "L/min"
        // This rule is reached only when 糖化 is absent, so plain haemoglobin labels get g/L.
        label.contains("血红蛋白") -> "g/L"
        // 铁蛋白 does not contain 血红蛋白, so ferritin labels skip the g/L rule above and resolve to
        // μg/L here.
        label.contains("铁蛋白") -> "μg/L"
        // contains is case-sensitive by default, so only the uppercase TSH matches this rule. A
        // lowercase "tsh" label falls through to the later rules, and then to null unless it holds
        // another keyword.
        label.contains("TSH") || label.contains("甲功") -> "mIU/L"
        // The count rule comes after every specific unit, so "夜尿次数" gets 次, while "心率次数" already
        // stopped at 心率. 发作 is tested here, before the day rule, so "发作天数" yields 次 rather than 天.
        label.contains("次数") || label.contains("频次") || label.contains("发作") ||
            label.contains("夜尿") -> "次"
        // This is the last keyword rule. Any label still unmatched falls to null and becomes a
        // single text note in fieldsForDiseaseRequirement.
        label.contains("天数") || label.contains("周期") -> "天"
        else -> null
    }
}

/*
 * Holds a fixed, in-memory catalogue for choosing herbal teas. It has pattern options, symptom
 * words, choice lists for tongue coating, course, dose, timing and crowd, preset scenes, plain
 * string option lists, risk flags, solar terms by season, and 32 tea SKUs. Entries refer to one
 * another only through matching strings: SKUs and scenes name pattern ids, crowd ids, risk ids,
 * seasons and constitution labels that must equal values defined elsewhere in this object.
 * Everything is built once, when the object is first accessed, and exposed as read-only lists and
 * a map. The only behaviour is byId, which resolves a SKU id against skus.
 */
package com.vellenex.app.data.herbs

/**
 * 离线目录：SKU、症候词汇、养身场景种子。
 */
object HerbalTeaCatalog {

    /**
     * Scans skus in declared order and returns the first entry whose id equals the argument, or
     * null when none does, which includes an empty or unknown id. Each call is a linear pass over
     * the 32 entries. The SKU ids below are all distinct, so at most one can match; a duplicate id
     * would leave the later entry unreachable here. Because skus is read at call time, and the
     * object finishes initialising before outside code can call this, declaring the function above
     * skus is fine.
     */
    fun byId(id: String): HerbalTeaSku? = skus.find { it.id == id }

    /**
     * Twenty syndrome patterns, each built from four strings: an id, a Chinese label, a short
     * description of signs and a group label. The id is the key the rest of the catalogue uses:
     * every SKU's pattern list and every scene's third argument hold ids from here, and each of
     * the 20 ids appears in at least one SKU. Entries sharing a group label sit next to each other
     * (外感, 湿, 火燥 and so on). Renaming an id means updating every SKU and scene string that names
     * it, since nothing checks the link at compile time.
     */
    val patterns: List<TeaPatternOption> = listOf(
        TeaPatternOption("wind_heat", "风热", "发热咽痛、黄涕口渴", "外感"),
        TeaPatternOption("wind_cold", "风寒", "恶寒清涕、身酸口不渴", "外感"),
        TeaPatternOption("damp_heat", "湿热", "身重口黏、舌苔腻", "湿"),
        TeaPatternOption("summer_damp", "暑湿", "暑天困倦、头重汗不畅", "湿"),
        TeaPatternOption("fire_up", "上火", "口疮牙龈、咽干", "火燥"),
        TeaPatternOption("liver_fire", "肝火", "目赤易怒、口苦", "火燥"),
        TeaPatternOption("dryness", "燥", "秋燥鼻干、干咳少痰", "火燥"),
        TeaPatternOption("phlegm_heat", "热痰", "黄稠痰、咳不爽", "痰咳"),
        TeaPatternOption("phlegm_cold", "寒痰", "白稀痰、怕冷", "痰咳"),
        TeaPatternOption("throat_voice", "咽喉/用嗓", "咽痛声嘶、讲课多", "局部"),
        TeaPatternOption("eye_strain", "目涩视疲劳", "屏幕久视、目干", "局部"),
        TeaPatternOption("food_stagnation", "食积", "腹胀口气、积滞", "脾胃"),
        TeaPatternOption("qi_deficiency", "气虚乏力", "易累懒言", "虚"),
        TeaPatternOption("blood_deficiency", "血虚", "面色淡、头晕心悸倾向", "虚"),
        TeaPatternOption("qi_stagnation", "气郁", "胸胁闷、情绪紧", "郁"),
        TeaPatternOption("hangover", "酒肉油腻后", "应酬后黏腻昏沉", "场景"),
        TeaPatternOption("skin_damp", "皮肤湿痒", "油腻闷疹倾向", "场景"),
        TeaPatternOption("period_ease", "经期不适", "经前胀、畏寒", "女性"),
        TeaPatternOption("postpartum_ease", "产后调养", "产后平和食养（示意）", "女性"),
        TeaPatternOption("daily_clear", "日常清润", "按季保养", "保养")
    )

    /**
     * Free-text symptom vocabulary of 31 strings, matched by exact equality rather than by id.
     * Every symptom listed in scenes is copied from here character for character, including the
     * full-width parentheses in 颈肩紧（冷气后）. Editing a word here without making the same edit in
     * scenes breaks that match.
     */
    val symptoms: List<String> = listOf(
        "咽痛", "咽痒声嘶", "鼻塞流涕", "头痛", "恶寒", "发热感", "无汗", "有汗不畅",
        "咳嗽", "痰黄稠", "痰白稀", "干咳少痰", "口干口苦", "口黏腻", "口淡欲呕",
        "目赤干涩", "视疲劳", "牙龈肿", "口疮", "腹胀", "纳差", "便秘倾向",
        "便溏", "身重困倦", "皮肤油腻闷痒", "失眠多梦", "胸胁闷", "情绪紧",
        "经期腹痛", "酒后不适", "颈肩紧（冷气后）"
    )

    /**
     * Tongue-coating choices, each with three strings: id, label and a short hint. The first
     * entry, unknown, is the skip choice (label 不清楚, hint 跳过), so code that takes the first item
     * as a default gets the skip rather than a real reading. The other seven run from thin white
     * through greasy and dry coatings to a red tip and a pale tongue.
     */
    val tongues: List<TeaOption> = listOf(
        TeaOption("unknown", "不清楚", "跳过"),
        TeaOption("thin_white", "薄白苔", "常见平和/风寒初起"),
        TeaOption("white_greasy", "白腻苔", "偏寒湿痰湿"),
        TeaOption("yellow_greasy", "黄腻苔", "偏湿热"),
        TeaOption("yellow_dry", "黄燥苔", "偏热燥"),
        TeaOption("little_coating", "少苔", "偏阴虚"),
        TeaOption("red_tip", "舌尖红", "心火/上火倾向"),
        TeaOption("pale", "舌淡", "偏虚寒气血不足")
    )

    /**
     * Illness-course choices in timeline order: onset, progression, recovery, recurring or slow
     * care, and prevention before illness. The two acute ids carry the same day ranges as their
     * labels, 1–3 and 4–7, which together cover the first week without overlap.
     */
    val courses: List<TeaOption> = listOf(
        TeaOption("acute_1_3", "初起 1–3 天", "外感/积食初起"),
        TeaOption("acute_4_7", "进展 4–7 天", "仍在活动期"),
        TeaOption("recover", "恢复期", "大症已退，清润收尾"),
        TeaOption("chronic", "反复/慢调", "湿气、用嗓、屏幕疲劳等"),
        TeaOption("prevent", "未病先防", "按季保养")
    )

    /**
     * Dose choices pair an id and a label with a Float factor. The list is in ascending order of
     * that factor: 0.55, 0.8, 1.0, 1.2. standard, labelled as the usual adult amount, sits at
     * exactly 1.0, so the other factors read against it: light is 20 percent below it and strong
     * 20 percent above. child_half is 0.55, slightly more than one half. Keep the ascending order
     * when inserting a new level.
     */
    val doses: List<TeaDoseOption> = listOf(
        TeaDoseOption("child_half", "儿童减半", 0.55f),
        TeaDoseOption("light", "轻量", 0.8f),
        TeaDoseOption("standard", "成人常規", 1.0f),
        TeaDoseOption("strong", "偏浓（短程）", 1.2f)
    )

    /**
     * Timing choices mix three kinds of value: points in the day (am, noon, pm, night), a
     * frequency (bid, twice daily, morning and evening), and a spacing rule (away_meds, one to two
     * hours apart from Western medicine). bid and away_meds therefore do not name a time of day on
     * their own. The night hint warns against drinking when too full or drinking it too strong.
     */
    val timings: List<TeaOption> = listOf(
        TeaOption("am", "早晨", "醒脾清润"),
        TeaOption("noon", "午后", "消滞解腻"),
        TeaOption("pm", "傍晚", "外感初起常见"),
        TeaOption("night", "睡前 1h 外", "忌过饱过浓"),
        TeaOption("bid", "一日两次", "早晚分服"),
        TeaOption("away_meds", "与西药隔 1–2h", "正在服药时")
    )

    /**
     * Target groups, each with id, label and hint. These ids are the vocabulary for every SKU's
     * crowd list and for the sixth argument of scenes. All SKU crowd values (adult, office,
     * kitchen, elder, child, driver, night_shift) and the scene values office and child come from
     * this list. adult is marked as the default, and every SKU includes it except tea-qixing,
     * whose crowd list is child alone.
     */
    val crowds: List<TeaOption> = listOf(
        TeaOption("adult", "成人", "默认"),
        TeaOption("office", "冷气房白领", "空调进出、屏幕久视"),
        TeaOption("night_shift", "夜班/加班", "昼夜颠倒"),
        TeaOption("driver", "驾驶/外勤", "冷热交替、久坐"),
        TeaOption("kitchen", "餐饮后厨", "油烟湿热"),
        TeaOption("elder", "银发", "药性宜平和"),
        TeaOption("child", "儿童", "消滞润喉，剂量更轻")
    )

    /**
     * Twelve preset scenes, each built from a title, a short label, a pattern id, a list of
     * symptom words, and three nullable presets: a constitution label, a crowd id and a season.
     * Each pattern id is an id in patterns, and each symptom is an exact entry of symptoms. The
     * non-null constitutions 湿热质 and 阳虚质 are entries of constitutions, office and child are crowd
     * ids, and 秋 is one of seasons. Two scenes share wind_cold and two share food_stagnation; they
     * differ in symptoms and in the office or child preset, so a pattern id alone does not pick
     * out one scene.
     */
    val scenes: List<TeaScene> = listOf(
        TeaScene(
            "喉咙痛·疑风热", "喉咙痛", "wind_heat",
            listOf("咽痛", "发热感"),
            null, null, null
        ),
        TeaScene(
            "着凉·疑风寒", "着凉", "wind_cold",
            listOf("恶寒", "鼻塞流涕"),
            null, null, null
        ),
        TeaScene(
            "湿气重", "湿气重", "damp_heat",
            listOf("身重困倦", "口黏腻"),
            "湿热质", null, null
        ),
        TeaScene(
            "上火口疮", "上火", "fire_up",
            listOf("口疮", "牙龈肿"),
            null, null, null
        ),
        TeaScene(
            "屏幕眼干", "眼干", "eye_strain",
            listOf("目赤干涩", "视疲劳"),
            null, null, null
        ),
        TeaScene(
            "火锅后消腻", "消腻", "food_stagnation",
            listOf("腹胀", "口黏腻"),
            null, null, null
        ),
        TeaScene(
            "应酬宿醉", "宿醉", "hangover",
            listOf("酒后不适", "口干口苦"),
            null, null, null
        ),
        TeaScene(
            "冷气房颈紧", "冷气", "wind_cold",
            listOf("颈肩紧（冷气后）", "恶寒"),
            null, "office", null
        ),
        TeaScene(
            "小儿积食", "积食", "food_stagnation",
            listOf("腹胀", "纳差"),
            null, "child", null
        ),
        TeaScene(
            "经期畏寒", "痛经", "period_ease",
            listOf("经期腹痛"),
            "阳虚质", null, null
        ),
        TeaScene(
            "秋燥干咳", "秋燥", "dryness",
            listOf("干咳少痰", "口干口苦"),
            null, null, "秋"
        ),
        TeaScene(
            "用嗓后护喉", "护嗓", "throat_voice",
            listOf("咽痒声嘶"),
            null, null, null
        )
    )

    /**
     * Eight constitution labels compared as plain strings. Scenes use 湿热质 and 阳虚质 from this list
     * verbatim, so both must stay spelled exactly as here. 平和 comes first and is the only entry
     * without the 质 suffix.
     */
    val constitutions: List<String> = listOf(
        "平和", "湿热质", "气虚质", "阴虚质", "阳虚质", "痰湿质", "气郁质", "血瘀质"
    )

    /**
     * The four seasons in calendar order, starting from spring. These strings are the keys of
     * solarTerms and the values scenes use for their season preset. SKU season lists use them too,
     * but those lists also contain 四季 (all seasons), which is not an entry here and has no key in
     * solarTerms.
     */
    val seasons: List<String> = listOf("春", "夏", "秋", "冬")

    /**
     * Five taste words; every taste that appears in a SKU's taste list is one of these exact
     * strings.
     */
    val tastes: List<String> = listOf("清淡", "微甘", "微苦", "微酸", "微辛")

    /**
     * Three strengths in increasing order, from light nourishing through regular drinking to
     * strong decoction.
     */
    val potencies: List<String> = listOf("轻养", "常饮", "浓煎")

    /**
     * Mixes additions (冰糖, 蜂蜜, 代糖) with exclusions (无糖, 无蜂蜜) and 少糖 for reduced sugar. The
     * tea-maogen and tea-guangshi-tangshui cautions ask sugar-controlled drinkers for a sugar-free
     * version, which corresponds to 无糖 by wording only.
     */
    val sweeteners: List<String> = listOf("无糖", "少糖", "冰糖", "蜂蜜", "无蜂蜜", "代糖")

    /**
     * Serving temperatures from hot to iced. The summer-only limit on 加冰 exists only in its label
     * text; nothing in this object links it to seasons.
     */
    val temps: List<String> = listOf("热饮", "温饮", "放凉", "加冰（仅夏）")

    /**
     * Serving counts kept as strings in ascending order. Convert them before doing arithmetic or
     * sorting: "14".toInt() gives 14, while plain string comparison would place "14" before "3".
     */
    val servings: List<String> = listOf("3", "7", "14", "21")

    /**
     * Four brewing and packaging forms, given as plain labels with no ids.
     */
    val brews: List<String> = listOf("家庭代煎袋", "堂食壶装", "便携袋泡预配", "分次浓缩液")

    /**
     * Cold and heat tolerance answers that cover one side, the other, both at once (怕冷又怕热) and
     * neither (无明显).
     */
    val coldHeats: List<String> = listOf("怕冷", "怕热", "怕冷又怕热", "无明显")

    /**
     * Gender filter in which 不限, meaning no restriction, comes first, ahead of 女 and 男.
     */
    val genders: List<String> = listOf("不限", "女", "男")

    /**
     * Eight diet-avoidance labels. SKU avoid lists are worded on their own and mostly do not reuse
     * these strings. For example, tea-24wei lists 烧烤 and 煎炸 separately where this list has the
     * combined 烧烤煎炸, so an exact-equality match between the two finds nothing for that SKU.
     * tea-chenpi's 生冷瓜果过量 is one value that does match.
     */
    val dietAvoids: List<String> = listOf(
        "烧烤煎炸", "白酒啤酒", "冰饮冷食", "芒果海鲜发物",
        "甜品奶茶", "浓茶咖啡过量", "羊肉狗肉等温补", "生冷瓜果过量"
    )

    /**
     * Thirteen risk flags, each built with only an id and a label, unlike the three-string options
     * above. These ids are the vocabulary for the risk list in each SKU: every id a SKU lists,
     * such as weak_spleen, pregnant, low_bp, acid_reflux or diabetes_strict, comes from here.
     * diabetes and diabetes_strict are separate ids. A SKU that lists only diabetes_strict, as
     * tea-guangshi-tangshui does, is therefore not found by an exact match on diabetes.
     */
    val riskFlags: List<TeaOption> = listOf(
        TeaOption("pregnant", "孕期/备孕"),
        TeaOption("lactating", "哺乳期"),
        TeaOption("on_meds", "正在服药"),
        TeaOption("diabetes", "控糖中"),
        TeaOption("diabetes_strict", "严格控糖"),
        TeaOption("weak_spleen", "易腹泻/脾胃虚寒"),
        TeaOption("low_bp", "血压偏低"),
        TeaOption("acid_reflux", "反酸/胃溃疡倾向"),
        TeaOption("heavy_menses", "月经过多"),
        TeaOption("period_cold", "经期怕冷"),
        TeaOption("acute_fever", "正在高热"),
        TeaOption("infant", "一岁以下"),
        TeaOption("gout", "痛风关注嘌呤")
    )

    /**
     * Maps each season to its six solar terms in calendar order, 24 in total. The keys are exactly
     * the strings in seasons, and mapOf keeps insertion order, so iterating yields spring through
     * winter. Looking up 四季, which SKU season lists use, makes get return null and makes getValue
     * throw NoSuchElementException.
     */
    val solarTerms: Map<String, List<String>> = mapOf(
        "春" to listOf("立春", "雨水", "惊蛰", "春分", "清明", "谷雨"),
        "夏" to listOf("立夏", "小满", "芒种", "夏至", "小暑", "大暑"),
        "秋" to listOf("立秋", "处暑", "白露", "秋分", "寒露", "霜降"),
        "冬" to listOf("立冬", "小雪", "大雪", "冬至", "小寒", "大寒")
    )

    /**
     * Thirty-two SKUs, each built from twenty positional arguments. They are: id, name, short
     * name, description, keyword tags, pattern ids, crowd ids, seasons, tastes, a property word
     * (寒凉, 温, 微温 or 平), main ingredients, optional additions, a further ingredient list (non-empty
     * only for tea-24wei), things to avoid, a caution sentence, risk-flag ids, two Int values, a
     * category and a note. In every entry the second Int exceeds the first by 2000 to 4000, for
     * example 12800 and 16800. The category is food_homology, except for tea-shengmai and
     * tea-postpartum, which use needs_rx_preview.
     */
    val skus: List<HerbalTeaSku> = listOf(
        HerbalTeaSku(
            "tea-24wei",
            "廿四味清润茶",
            "廿四味",
            "广东人说的「饮廿四味」——日常上火、口干咽燥时常用",
            listOf("下火", "廿四味", "清湿热", "上火"),
            listOf("fire_up", "daily_clear", "damp_heat"),
            listOf("adult", "office", "kitchen"),
            listOf("夏", "秋", "四季"),
            listOf("微苦", "清淡"),
            "寒凉",
            listOf("岗梅根", "布渣叶", "火炭母", "金银花", "淡竹叶"),
            listOf("菊花", "甘草"),
            listOf("岗梅根"),
            listOf("烧烤", "煎炸", "白酒", "羊肉"),
            "脾胃虚寒、易腹泻者慎；非处方药",
            listOf("weak_spleen"),
            12800,
            16800,
            "food_homology",
            "珠三角凉茶铺经典"
        ),
        HerbalTeaSku(
            "tea-wuhua",
            "五花清热茶",
            "五花茶",
            "湿热、皮肤油腻闷痒时街坊常点",
            listOf("五花茶", "湿热", "皮肤痕", "湿气"),
            listOf("damp_heat", "skin_damp", "summer_damp"),
            listOf("adult", "office", "kitchen"),
            listOf("夏", "春"),
            listOf("微甘", "清淡"),
            "寒凉",
            listOf("木棉花", "槐花", "菊花", "金银花", "鸡蛋花"),
            listOf("薏苡仁", "赤小豆"),
            emptyList(),
            listOf("芒果", "海鲜发物", "酒"),
            "体质偏寒者减量；孕妇咨询后再用",
            listOf("pregnant", "weak_spleen"),
            11800,
            15800,
            "food_homology",
            ""
        ),
        HerbalTeaSku(
            "tea-xiasangju",
            "夏桑菊清暑茶",
            "夏桑菊",
            "暑天头痛目赤、口干心烦的清暑选择",
            listOf("夏桑菊", "清暑", "目赤", "头痛"),
            listOf("summer_damp", "liver_fire", "fire_up", "eye_strain"),
            listOf("adult", "elder", "office"),
            listOf("夏"),
            listOf("微苦", "清淡"),
            "寒凉",
            listOf("夏枯草", "桑叶", "菊花"),
            listOf("决明子", "枸杞"),
            emptyList(),
            listOf("生冷过量", "辛辣煎炸"),
            "血压偏低或脾胃虚寒慎用",
            listOf("weak_spleen", "low_bp"),
            9800,
            13800,
            "food_homology",
            ""
        ),
        HerbalTeaSku(
            "tea-wind-heat",
            "风热外感茶",
            "风热感冒茶",
            "发热重、咽痛、黄涕、恶风少恶寒——偏风热",
            listOf("风热", "感冒发热", "喉咙痛", "黄涕"),
            listOf("wind_heat", "fire_up", "phlegm_heat", "throat_voice"),
            listOf("adult", "office", "child"),
            listOf("春", "夏", "秋"),
            listOf("微苦", "清淡"),
            "寒凉",
            listOf("金银花", "连翘", "薄荷", "桔梗", "甘草"),
            listOf("芦根", "淡竹叶"),
            emptyList(),
            listOf("煎炸", "酒", "羊肉"),
            "恶寒重、清涕多者请改选风寒方向；本页非诊病",
            emptyList(),
            13800,
            17800,
            "food_homology",
            ""
        ),
        HerbalTeaSku(
            "tea-wind-cold",
            "风寒外感茶",
            "风寒感冒茶",
            "恶寒重、清涕、身酸、口不渴——偏风寒",
            listOf("风寒", "恶寒", "清涕", "着凉", "冷气病"),
            listOf("wind_cold", "phlegm_cold"),
            listOf("adult", "elder", "office", "driver", "night_shift"),
            listOf("冬", "春", "秋"),
            listOf("微辛", "微甘"),
            "温",
            listOf("生姜", "葱白", "紫苏叶", "陈皮"),
            listOf("红枣", "胡椒少量"),
            emptyList(),
            listOf("冰饮", "西瓜", "冷气直吹"),
            "咽痛红肿、黄涕高热者不宜；勿当抗生素替代",
            emptyList(),
            12800,
            16800,
            "food_homology",
            ""
        ),
        HerbalTeaSku(
            "tea-jigucao",
            "鸡骨草利湿茶",
            "鸡骨草茶",
            "岭南湿热、油腻饮食后的利湿清肝习惯饮",
            listOf("鸡骨草", "清肝", "湿热", "油腻"),
            listOf("damp_heat", "liver_fire", "hangover"),
            listOf("adult", "office", "kitchen"),
            listOf("夏", "春", "四季"),
            listOf("微苦", "清淡"),
            "寒凉",
            listOf("鸡骨草", "倒扣草", "红枣"),
            listOf("田基黄风格提示（须合规原料）"),
            emptyList(),
            listOf("酒", "油炸", "动物内脏过量"),
            "孕妇忌；肝病诊治须就医，本茶不作治疗承诺",
            listOf("pregnant", "lactating"),
            14800,
            18800,
            "food_homology",
            "粤港澳常见"
        ),
        HerbalTeaSku(
            "tea-xihuangcao",
            "溪黄草清肝茶",
            "溪黄草",
            "粤东粤北常用，湿热困顿、口苦胁胀时提及",
            listOf("溪黄草", "口苦", "清肝火"),
            listOf("damp_heat", "liver_fire"),
            listOf("adult"),
            listOf("夏", "春"),
            listOf("微苦"),
            "寒凉",
            listOf("溪黄草", "甘草", "红枣"),
            listOf(),
            emptyList(),
            listOf("酒", "辛辣"),
            "脾胃虚寒、月经期过凉者慎",
            listOf("pregnant", "weak_spleen", "period_cold"),
            13800,
            17800,
            "food_homology",
            "客家/粤东习惯"
        ),
        HerbalTeaSku(
            "tea-luohanguo",
            "罗汉果润喉茶",
            "罗汉果茶",
            "嗓子干痒、轻度干咳、说话多后的润喉选择",
            listOf("罗汉果", "润喉", "干咳", "嗓子"),
            listOf("dryness", "fire_up", "phlegm_heat", "throat_voice"),
            listOf("adult", "elder", "office", "child"),
            listOf("秋", "冬", "四季"),
            listOf("微甘", "清淡"),
            "平",
            listOf("罗汉果", "菊花", "桔梗"),
            listOf("胖大海", "麦冬"),
            emptyList(),
            listOf("生冷过量", "辛辣煎炸"),
            "痰多稀白偏寒者不宜一味甘凉",
            emptyList(),
            8800,
            11800,
            "food_homology",
            "广西罗汉果入粤常见"
        ),
        HerbalTeaSku(
            "tea-maogen",
            "茅根竹蔗水",
            "竹蔗茅根",
            "广式糖水逻辑：清热生津，小孩老人都常饮",
            listOf("竹蔗茅根", "茅根", "糖水", "生津", "下火"),
            listOf("fire_up", "summer_damp", "daily_clear"),
            listOf("adult", "elder", "child"),
            listOf("夏", "秋"),
            listOf("微甘", "清淡"),
            "寒凉",
            listOf("白茅根", "竹蔗", "马蹄", "胡萝卜"),
            listOf("玉米须", "马蹄"),
            emptyList(),
            listOf("过量冰镇"),
            "糖尿病控制饮食者选无糖版；虚寒腹泻慎",
            listOf("weak_spleen"),
            7800,
            10800,
            "food_homology",
            "广式糖水同源"
        ),
        HerbalTeaSku(
            "tea-donggua",
            "冬瓜荷叶茶",
            "冬瓜荷叶",
            "暑湿身重、饮食油腻后的轻清选择",
            listOf("冬瓜荷叶", "消暑", "身重", "湿气"),
            listOf("summer_damp", "damp_heat", "daily_clear"),
            listOf("adult", "office"),
            listOf("夏"),
            listOf("清淡", "微甘"),
            "平",
            listOf("冬瓜皮", "荷叶", "薏苡仁", "陈皮"),
            listOf("赤小豆", "山楂"),
            emptyList(),
            listOf("生冷过量", "辛辣煎炸"),
            "非减肥药；体虚怕冷者少饮",
            listOf("weak_spleen"),
            8800,
            11800,
            "food_homology",
            ""
        ),
        HerbalTeaSku(
            "tea-juhua-pear",
            "菊花雪梨润燥茶",
            "雪梨菊花",
            "秋燥咽干、鼻燥、干咳少痰的润燥茶",
            listOf("雪梨", "润燥", "秋燥", "干咳"),
            listOf("dryness", "fire_up", "liver_fire", "throat_voice"),
            listOf("adult", "elder", "child", "office"),
            listOf("秋", "冬"),
            listOf("微甘", "清淡"),
            "寒凉",
            listOf("雪梨", "菊花", "麦冬"),
            listOf("川贝粉风格提示（须合规）", "百合"),
            emptyList(),
            listOf("生冷过量", "辛辣煎炸"),
            "痰湿咳嗽、腹泻者慎冰糖与梨凉",
            listOf("weak_spleen"),
            9800,
            12800,
            "food_homology",
            ""
        ),
        HerbalTeaSku(
            "tea-chenpi",
            "陈皮健运茶",
            "陈皮水",
            "饭后胀、口淡痰多、岭南湿困脾胃时常用",
            listOf("陈皮", "新会陈皮", "健脾", "湿困", "胀气"),
            listOf("food_stagnation", "qi_deficiency", "phlegm_cold", "damp_heat"),
            listOf("adult", "elder", "child"),
            listOf("四季", "夏", "冬"),
            listOf("微辛", "微甘", "清淡"),
            "温",
            listOf("新会陈皮", "生姜", "红枣", "茯苓"),
            listOf("砂仁", "山楂"),
            emptyList(),
            listOf("生冷瓜果过量"),
            "阴虚燥咳口干者不宜过燥陈皮",
            emptyList(),
            10800,
            14800,
            "food_homology",
            "新会陈皮产地叙事可挂溯源"
        ),
        HerbalTeaSku(
            "tea-qixing",
            "小儿消滞茶",
            "七星茶风格",
            "小孩积食、口气重、睡眠差时街坊常说的方向",
            listOf("七星茶", "小儿积食", "消滞", "口气"),
            listOf("food_stagnation", "fire_up"),
            listOf("child"),
            listOf("四季"),
            listOf("微甘", "清淡"),
            "平",
            listOf("钩藤", "蝉蜕", "甘草", "薏苡仁", "谷芽"),
            listOf("麦芽", "山楂"),
            emptyList(),
            listOf("雪糕", "炸鸡", "奶茶过量"),
            "仅食养方向演示；婴幼儿与久病须医师评估",
            listOf("infant"),
            9800,
            12800,
            "food_homology",
            ""
        ),
        HerbalTeaSku(
            "tea-night",
            "熬夜清润茶",
            "加班茶",
            "通宵开会、眼睛干涩、口疮后的清润补给",
            listOf("熬夜", "加班", "眼干", "口疮"),
            listOf("fire_up", "liver_fire", "dryness", "daily_clear", "eye_strain"),
            listOf("adult", "office", "night_shift"),
            listOf("四季"),
            listOf("微甘", "清淡", "微苦"),
            "平",
            listOf("菊花", "枸杞", "决明子", "甘草"),
            listOf("酸枣仁（食养量）", "百合"),
            emptyList(),
            listOf("生冷过量", "辛辣煎炸"),
            "不能抵消睡眠债；低血压者少用决明子",
            listOf("low_bp"),
            10800,
            14800,
            "food_homology",
            ""
        ),
        HerbalTeaSku(
            "tea-ac",
            "空调外感茶",
            "冷气房茶",
            "大湾区冷气房进出、颈肩紧、轻恶风时的调和饮",
            listOf("冷气", "空调病", "恶风", "颈紧"),
            listOf("wind_cold", "wind_heat", "qi_deficiency"),
            listOf("adult", "office", "elder", "driver"),
            listOf("夏", "四季"),
            listOf("微辛", "微甘"),
            "微温",
            listOf("生姜", "紫苏", "陈皮", "红枣"),
            listOf("黄芪（气虚时，须评估）"),
            emptyList(),
            listOf("冰饮", "冷气直吹后立刻冰食"),
            "高热咽痛明显请就医，勿仅依赖茶饮",
            emptyList(),
            9800,
            13800,
            "food_homology",
            ""
        ),
        HerbalTeaSku(
            "tea-phlegm-heat",
            "热痰咳嗽茶",
            "清热化痰茶",
            "黄稠痰、咳不爽、口渴——偏热痰",
            listOf("热痰", "黄痰", "咳不爽"),
            listOf("phlegm_heat", "wind_heat", "fire_up", "throat_voice"),
            listOf("adult", "office"),
            listOf("春", "夏", "秋"),
            listOf("微苦", "清淡"),
            "寒凉",
            listOf("桔梗", "胖大海", "桑白皮", "甘草"),
            listOf("鱼腥草（食养合规）"),
            emptyList(),
            listOf("生冷过量", "辛辣煎炸"),
            "久咳气喘、咯血须就医；非处方止咳药",
            emptyList(),
            12800,
            16800,
            "food_homology",
            ""
        ),
        HerbalTeaSku(
            "tea-phlegm-cold",
            "寒痰咳嗽茶",
            "温化痰湿茶",
            "白稀痰、怕冷、遇寒加重——偏寒痰",
            listOf("寒痰", "白痰", "怕冷咳"),
            listOf("phlegm_cold", "wind_cold", "qi_deficiency"),
            listOf("adult", "elder"),
            listOf("冬", "春"),
            listOf("微辛", "微甘"),
            "温",
            listOf("生姜", "陈皮", "茯苓", "甘草"),
            listOf("紫苏子"),
            emptyList(),
            listOf("冰饮", "梨过量", "西瓜"),
            "黄痰咽痛者勿选；半夏相关须合规原料",
            emptyList(),
            12800,
            16800,
            "food_homology",
            ""
        ),
        HerbalTeaSku(
            "tea-hangover",
            "解酒消腻茶",
            "应酬茶",
            "饭局酒肉后口苦黏腻、晨起昏沉的清解习惯",
            listOf("解酒", "应酬", "宿醉", "油腻"),
            listOf("hangover", "damp_heat", "food_stagnation"),
            listOf("adult", "office", "kitchen"),
            listOf("四季"),
            listOf("微苦", "微酸", "清淡"),
            "平",
            listOf("葛花", "枳椇子", "陈皮", "布渣叶"),
            listOf("乌梅", "山楂"),
            emptyList(),
            listOf("继续饮酒", "浓茶空腹过量"),
            "不解酒驾；急性酒精中毒须急救",
            emptyList(),
            11800,
            15800,
            "food_homology",
            ""
        ),
        HerbalTeaSku(
            "tea-period",
            "经期舒缓茶",
            "暖宫调和茶",
            "经前胀、经期畏寒、情绪紧时的温和食养方向",
            listOf("经期", "痛经", "暖宫", "姨妈"),
            listOf("period_ease", "qi_deficiency", "wind_cold", "qi_stagnation", "blood_deficiency"),
            listOf("adult"),
            listOf("四季", "冬"),
            listOf("微甘", "微辛"),
            "温",
            listOf("红枣", "生姜", "玫瑰花", "陈皮"),
            listOf("桂圆", "当归片（须评估）"),
            emptyList(),
            listOf("冰饮", "生冷瓜果", "剧烈运动过量"),
            "月经过多/孕期/备孕须专业评估；非激素药",
            listOf("pregnant", "heavy_menses"),
            11800,
            15800,
            "food_homology",
            ""
        ),
        HerbalTeaSku(
            "tea-daily",
            "日常清润保养茶",
            "日常茶",
            "无明显不适、想按季清润的默认基座",
            listOf("日常", "保养", "清润", "养生茶"),
            listOf("daily_clear", "dryness", "fire_up"),
            listOf("adult", "elder", "office"),
            listOf("四季", "春", "秋"),
            listOf("清淡", "微甘"),
            "平",
            listOf("菊花", "枸杞", "甘草", "陈皮"),
            listOf("红枣", "黄芪（气虚时）"),
            emptyList(),
            listOf("生冷过量", "辛辣煎炸"),
            "长期连饮亦须轮换；虚寒体质改温和配方",
            emptyList(),
            8800,
            11800,
            "food_homology",
            ""
        ),
        HerbalTeaSku(
            "tea-gangmei",
            "岗梅根利咽茶",
            "岗梅根茶",
            "喉咙痛、扁桃体不适时粤语区常点的「利咽」方向",
            listOf("岗梅根", "喉咙痛", "利咽", "扁桃"),
            listOf("throat_voice", "wind_heat", "fire_up"),
            listOf("adult", "office", "child"),
            listOf("春", "秋", "冬"),
            listOf("微苦", "清淡"),
            "寒凉",
            listOf("岗梅根", "桔梗", "甘草", "薄荷"),
            listOf("胖大海", "罗汉果"),
            emptyList(),
            listOf("生冷过量", "辛辣煎炸"),
            "化脓高热须就医；虚寒咽痒无红肿者慎",
            listOf("weak_spleen"),
            11800,
            15800,
            "food_homology",
            ""
        ),
        HerbalTeaSku(
            "tea-buzhaye",
            "布渣叶消滞茶",
            "布渣叶",
            "食积腹胀、广东湿热夹积时的消滞清湿热茶",
            listOf("布渣叶", "消滞", "积食", "腹胀"),
            listOf("food_stagnation", "damp_heat", "hangover"),
            listOf("adult", "child", "kitchen"),
            listOf("夏", "四季"),
            listOf("微苦", "清淡"),
            "平",
            listOf("布渣叶", "山楂", "陈皮", "麦芽"),
            listOf("谷芽", "莱菔子"),
            emptyList(),
            listOf("暴饮暴食", "油腻夜宵"),
            "空腹过饥时勿猛饮消滞茶",
            emptyList(),
            9800,
            12800,
            "food_homology",
            ""
        ),
        HerbalTeaSku(
            "tea-yimi",
            "薏米赤小豆祛湿茶",
            "祛湿茶",
            "身重困倦、舌苔腻、广东说「湿气重」时的基础方",
            listOf("祛湿", "湿气重", "薏米", "赤小豆", "身重"),
            listOf("damp_heat", "summer_damp", "skin_damp", "qi_deficiency"),
            listOf("adult", "office", "kitchen"),
            listOf("夏", "春", "四季"),
            listOf("清淡", "微甘"),
            "平",
            listOf("薏苡仁", "赤小豆", "陈皮", "茯苓", "生姜"),
            listOf("荷叶", "冬瓜皮"),
            emptyList(),
            listOf("甜品过量", "啤酒", "奶茶"),
            "孕期慎薏苡仁；阳虚畏寒者配生姜",
            listOf("pregnant"),
            9800,
            12800,
            "food_homology",
            ""
        ),
        HerbalTeaSku(
            "tea-jueming",
            "决明枸杞明目茶",
            "明目茶",
            "屏幕党目涩、肝火上炎时的清肝明目习惯饮",
            listOf("明目", "眼干", "屏幕", "决明子"),
            listOf("eye_strain", "liver_fire", "dryness"),
            listOf("adult", "office", "night_shift", "driver"),
            listOf("四季"),
            listOf("微苦", "微甘"),
            "寒凉",
            listOf("决明子", "枸杞", "菊花", "桑叶"),
            listOf("密蒙花"),
            emptyList(),
            listOf("生冷过量", "辛辣煎炸"),
            "低血压、腹泻倾向者少用决明子",
            listOf("low_bp", "weak_spleen"),
            9800,
            12800,
            "food_homology",
            ""
        ),
        HerbalTeaSku(
            "tea-shengmai",
            "气阴两虚清润茶",
            "生脉风格清润",
            "气短口干、熬夜后乏力、偏气阴不足的平和补给",
            listOf("气阴两虚", "口干乏力", "气短"),
            listOf("qi_deficiency", "dryness", "daily_clear", "blood_deficiency"),
            listOf("adult", "elder", "night_shift"),
            listOf("夏", "秋", "四季"),
            listOf("微甘", "清淡"),
            "平",
            listOf("麦冬", "五味子", "西洋参片（食养量）", "甘草"),
            listOf("玉竹", "石斛（须评估）"),
            emptyList(),
            listOf("生冷过量", "辛辣煎炸"),
            "外感发热初期勿补；真实虚证须医师辨证",
            listOf("acute_fever"),
            15800,
            19800,
            "needs_rx_preview",
            ""
        ),
        HerbalTeaSku(
            "tea-rose",
            "玫瑰陈皮疏肝茶",
            "疏肝茶",
            "情绪紧、胸胁闷、气郁不舒时的花茶疏解方向",
            listOf("疏肝", "情绪", "气郁", "玫瑰"),
            listOf("qi_stagnation", "period_ease", "liver_fire"),
            listOf("adult", "office"),
            listOf("春", "四季"),
            listOf("微甘", "清淡"),
            "平",
            listOf("玫瑰花", "陈皮", "合欢花", "甘草"),
            listOf("佛手", "香橼"),
            emptyList(),
            listOf("生冷过量", "辛辣煎炸"),
            "非抗抑郁药替代；月经量多者玫瑰慎过量",
            listOf("heavy_menses"),
            10800,
            13800,
            "food_homology",
            ""
        ),
        HerbalTeaSku(
            "tea-lianqiao",
            "银翘风格清透茶",
            "银翘清透",
            "风热初起、咽痒微热、想清透时的方向（食养简化）",
            listOf("银翘", "风热初起", "咽痒"),
            listOf("wind_heat", "throat_voice", "fire_up"),
            listOf("adult", "office", "child"),
            listOf("春", "冬", "秋"),
            listOf("微苦", "清淡"),
            "寒凉",
            listOf("金银花", "连翘", "薄荷", "淡竹叶", "芦根"),
            listOf("牛蒡子"),
            emptyList(),
            listOf("生冷过量", "辛辣煎炸"),
            "风寒恶寒无汗者不宜；成药银翘须按说明书",
            emptyList(),
            12800,
            16800,
            "food_homology",
            ""
        ),
        HerbalTeaSku(
            "tea-postpartum",
            "产后平和调养茶",
            "月子平和茶",
            "产后体虚、怕冷、想温和调养时的食养方向（非医疗月子方）",
            listOf("产后", "月子", "体虚怕冷"),
            listOf("postpartum_ease", "qi_deficiency", "blood_deficiency", "wind_cold"),
            listOf("adult"),
            listOf("四季", "冬"),
            listOf("微甘", "微辛"),
            "温",
            listOf("红枣", "生姜", "桂圆", "陈皮", "黄芪（须评估）"),
            listOf("枸杞", "花生衣风格提示"),
            emptyList(),
            listOf("生冷", "寒凉海鲜", "吹风受凉"),
            "正式月子方须妇科/中医评估；本页仅食养示意",
            listOf("pregnant"),
            13800,
            17800,
            "needs_rx_preview",
            ""
        ),
        HerbalTeaSku(
            "tea-voice",
            "用嗓护喉茶",
            "教师主播茶",
            "讲课开会直播后嗓子紧、声嘶欲出的润护",
            listOf("护嗓", "声嘶", "教师", "主播"),
            listOf("throat_voice", "dryness", "fire_up"),
            listOf("adult", "office"),
            listOf("四季", "秋"),
            listOf("微甘", "清淡"),
            "平",
            listOf("罗汉果", "桔梗", "甘草", "麦冬", "胖大海"),
            listOf("乌梅"),
            emptyList(),
            listOf("生冷过量", "辛辣煎炸"),
            "声带息肉/持续声嘶超两周须耳鼻喉就诊",
            emptyList(),
            10800,
            14800,
            "food_homology",
            ""
        ),
        HerbalTeaSku(
            "tea-guangshi-tangshui",
            "广式清热糖水茶",
            "清热糖水",
            "想「饮糖水」但又要比甜品更清的家庭清热方向",
            listOf("糖水", "清热", "马蹄", "绿豆"),
            listOf("fire_up", "summer_damp", "daily_clear"),
            listOf("adult", "elder", "child"),
            listOf("夏"),
            listOf("微甘", "清淡"),
            "寒凉",
            listOf("绿豆", "海带", "马蹄", "陈皮"),
            listOf("雪梨", "茅根"),
            emptyList(),
            listOf("烧烤夜宵后再冰镇狂饮"),
            "控糖选无糖；虚寒者改温性糖水逻辑",
            listOf("weak_spleen", "diabetes_strict"),
            7800,
            9800,
            "food_homology",
            ""
        ),
        HerbalTeaSku(
            "tea-shaoren",
            "砂仁醒脾茶",
            "醒脾开胃茶",
            "湿困纳差、口淡欲呕、孕吐边缘的醒脾方向（慎孕）",
            listOf("醒脾", "纳差", "口淡", "砂仁"),
            listOf("food_stagnation", "qi_deficiency", "damp_heat", "qi_stagnation"),
            listOf("adult", "elder"),
            listOf("四季", "夏"),
            listOf("微辛", "清淡"),
            "温",
            listOf("砂仁", "陈皮", "生姜", "茯苓"),
            listOf("白豆蔻"),
            emptyList(),
            listOf("生冷过量", "辛辣煎炸"),
            "孕期用砂仁须医师指导；阴虚燥热慎燥药",
            listOf("pregnant"),
            11800,
            15800,
            "food_homology",
            ""
        ),
        HerbalTeaSku(
            "tea-heye-shanzha",
            "荷叶山楂消腻茶",
            "消腻茶",
            "火锅烧烤后油腻、想消食化滞的轻清选择",
            listOf("消腻", "火锅后", "烧烤后", "山楂"),
            listOf("food_stagnation", "hangover", "damp_heat"),
            listOf("adult", "office", "kitchen"),
            listOf("四季"),
            listOf("微酸", "微甘", "清淡"),
            "平",
            listOf("荷叶", "山楂", "陈皮", "决明子"),
            listOf("麦芽", "布渣叶"),
            emptyList(),
            listOf("继续暴食油腻"),
            "胃酸过多、溃疡活动期慎山楂酸",
            listOf("acid_reflux"),
            8800,
            11800,
            "food_homology",
            ""
        )
    )
}

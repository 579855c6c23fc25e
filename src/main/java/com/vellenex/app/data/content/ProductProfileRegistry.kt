/*
 * Holds thirteen fixed product profiles in a singleton and offers one lookup that returns the
 * profile whose productId matches a given id, or null. Each profile is built by position with the
 * same thirteen-argument shape: an id string, two description strings, six string lists, two more
 * strings, a list of sources and a closing label string. The private values feed one list, and the
 * lookup scans that list from front to back. List order therefore decides which profile wins if
 * two ids ever collide. Callers get back the same instances held in the list.
 */
package com.vellenex.app.data.content

/**
 * 商品专业档案的静态注册表，按商品 id 查询。
 */
object ProductProfileRegistry {

    /**
     * Arguments are passed by position, so their order must match ProductProfile's constructor
     * exactly. Several neighbouring parameters share the type String or List<String>, so a
     * reordered constructor would still compile and quietly put texts in the wrong slots. The last
     * argument has a trailing comma, which Kotlin accepts.
     */
    private val P01 = ProductProfile(
        "p-01",
        "普通食品（植物饮料/食养饮品），用于晚间饮食场景的替代选择；不替代药物，不宣称助眠疗效。",
        "盒装即饮/冲调饮品，具体净含量、配料顺序与营养成分以实际产品标签为准。",
        listOf("常见配料为酸枣仁、百合、水等药食同源目录内食材；不含酒精。", "如产品添加糖或其他辅料，应以标签配料表与营养成分表为准；控糖人群需核对碳水与糖含量。"),
        listOf("作为食品提供饮食场景替代：用固定的晚间饮品仪式替代浓茶、咖啡与高糖夜宵。", "酸枣仁、百合属于传统食养食材，但食品形态不以治疗失眠为目的，不能替代 CBT-I 或药物。"),
        listOf("希望用低刺激饮品替代晚间浓茶、咖啡或高糖饮料的成人。", "无相关食材过敏、无特殊医嘱限制者。"),
        listOf("对配料中任一成分过敏者。", "需要严格控糖、限液或限制特定食材者，应先核对标签并咨询医生/营养师。", "孕产妇、儿童、肝肾功能异常者不作为常规推荐，使用前咨询专业人员。"),
        listOf("按标签建议的食用方式与份量；作为日常饮食的一部分，不空腹大量饮用。", "晚间饮用后注意口腔清洁；不要用它送服药物。"),
        listOf("食品与处方药的相互作用通常较少，但合并镇静催眠药、抗凝药或降糖药者应先咨询药师。", "出现皮疹、胃肠不适等过敏/不耐受表现时停止食用。"),
        "未开封常温阴凉干燥保存；开封后按标签要求冷藏并尽快食用。",
        "家常小米粥、温牛奶等同样可作为晚间低刺激饮食替代；不购买不影响路径任务。",
        listOf(
            "中国营养学会. 中国居民膳食指南（2022）.",
            "国家卫生健康委员会. 按照传统既是食品又是中药材的物质目录."
        ),
        "膳食指南 + 法规目录",
    )

    /**
     * The source list here mixes citation lines with a bare web address, so any element of a
     * source list may be either kind of text.
     */
    private val P02 = ProductProfile(
        "p-02",
        "普通家居用品（卧室遮光窗帘），通过改善睡眠环境光线降低入睡前的光照刺激。",
        "按窗型定制/成品窗帘，遮光率、面料、尺寸与安装方式以商品页与实物标签为准。",
        listOf("纺织面料、遮光涂层/织物结构；具体材质与阻燃等级以标签为准。"),
        listOf("降低晚间环境光暴露，减少光线对褪黑素分泌与昼夜节律的干扰。", "遮光同时可降低晨间过早光照，帮助稳定固定起床时间（需配合规律作息）。"),
        listOf("卧室光线偏亮、清晨被过早光照唤醒、轮班或对光敏感的人群。", "希望以零药物方式改善睡眠环境者。"),
        listOf("对遮光环境有安全顾虑者（如需夜间照护、行动不便老人），应保留夜灯与通道照明。", "婴幼儿睡眠环境需遵循儿科安全建议，避免窗帘绳等缠绕风险。"),
        listOf("优先保证卧室夜间尽量暗；睡前 1 小时降低强光与屏幕亮度。", "晨起拉开窗帘接触自然光 15–30 分钟，帮助稳定节律。"),
        listOf("与安眠药、镇静药同用时，夜间起夜需保留足够照明，防止跌倒。"),
        "按面料说明清洁；避免高温熨烫损坏遮光层。",
        "眼罩、调整床位避开直射光、睡前调暗灯光均为零成本替代。",
        listOf(
            "中国成人失眠诊断与治疗指南（2017版）睡眠卫生建议.",
            "AASM. Sleep hygiene / healthy sleep habits.",
            "https://sleepeducation.org/healthy-sleep/healthy-sleep-habits/"
        ),
        "指南睡眠卫生建议",
    )

    private val P03 = ProductProfile(
        "p-03",
        "普通电子产品（白噪音助眠音箱），用于掩蔽环境噪声、建立稳定的睡前声音环境；非医疗器械。",
        "桌面/床头音箱，音量可调；具体功率、音源与定时功能以商品页为准。",
        listOf("电子元件、扬声器与外壳；不含药物成分。"),
        listOf("持续、平稳的背景声可掩蔽突发环境噪声，降低夜间被惊醒的概率。", "固定声音仪式有助于建立睡前提示，但不能替代睡眠限制与刺激控制等核心行为干预。"),
        listOf("居住环境噪声较大、对突发声音敏感、入睡时容易被打断的成人。", "需要稳定睡前仪式的人群。"),
        listOf("耳鸣患者、对声音敏感或使用后反而更警觉者。", "婴幼儿使用需遵循儿科与安全建议，音量应低并保持安全距离。"),
        listOf("音量以刚好掩蔽环境噪声为宜，避免长时间高音量；可使用定时关闭。", "音源选择平稳、无突发变化的噪声；不要用歌词密集的音乐替代。"),
        listOf("佩戴助听器、耳鸣或听觉过敏者应先咨询耳鼻喉科。"),
        "干燥通风处存放，远离水源与高温。",
        "手机白噪音 App、风扇/空调环境音均可替代；不购买不影响任务。",
        listOf(
            "AASM. Healthy sleep habits.",
            "https://sleepeducation.org/healthy-sleep/healthy-sleep-habits/",
            "Riedy SM et al. Noise as a sleep aid: a systematic review. Sleep Med Rev. 2021."
        ),
        "系统综述 + 指南建议",
    )

    /**
     * This is the smallest entry, with one-element lists for ingredients, interactions and
     * sources. It shows that list lengths differ between products and that a list may hold a
     * single item.
     */
    private val P04 = ProductProfile(
        "p-04",
        "普通食品（鲜鸡蛋），提供优质蛋白与多种微量营养素，作为日常膳食蛋白来源。",
        "30 枚装；单枚重量、等级、生产日期与批次检测信息以包装标签为准。",
        listOf("鲜鸡蛋。"),
        listOf("提供优质蛋白、胆碱、叶黄素/玉米黄素等营养素，支持日常膳食蛋白与营养需求。", "作为早餐或正餐蛋白来源，帮助稳定餐间饥饿感；不宣称治疗任何疾病。"),
        listOf("无鸡蛋过敏、需要补充优质蛋白的一般成人。", "希望用整食替代高加工零食的人群。"),
        listOf("鸡蛋过敏者。", "需要严格限制蛋白质、胆固醇或磷者（如部分慢性肾病患者），应遵医嘱。"),
        listOf("按膳食指南建议适量摄入，采用蒸、煮、少油煎等方式；避免生食。", "与蔬菜、全谷物搭配，形成完整的一餐。"),
        listOf("无特殊药物相互作用；服用华法林等需稳定维生素 K 摄入者，保持饮食一致并遵医嘱。"),
        "冷藏保存；破壳蛋尽快食用，避免交叉污染。",
        "豆腐、鱼、瘦肉、奶类等均可作为蛋白来源；不购买不影响路径任务。",
        listOf("中国营养学会. 中国居民膳食指南（2022）."),
        "膳食指南",
    )

    private val P05 = ProductProfile(
        "p-05",
        "普通电器（晨间光照节律灯），用于晨间明亮光照以帮助稳定昼夜节律；不是医疗器械，不宣称治疗失眠或抑郁。",
        "桌面光照设备，照度/色温/定时以商品页与说明书为准；常见 10,000 lux 规格需按说明距离使用。",
        listOf("LED 光源、外壳与定时控制模块。"),
        listOf("晨间明亮光照可提前昼夜节律相位，帮助改善晚睡晚起与晨间困倦。", "光照需与固定起床时间、白天活动与夜间避光配合，单靠设备效果有限。"),
        listOf("作息后移、晨间难以醒来、日间光照不足的成人（经评估后）。", "需要在冬季或室内工作环境下补充晨间光照者。"),
        listOf("光敏性疾病（如光敏性皮炎、部分眼底疾病）、光敏性癫痫患者。", "双相情感障碍躁狂期、正在使用光敏性药物者，需先经专业评估。", "不建议儿童自行使用。"),
        listOf("晨起后 1 小时内使用，常见方案为 10,000 lux、20–30 分钟，距离与时长按说明书。", "不要直视光源；出现头痛、眼干、烦躁时缩短时长或停止。"),
        listOf("部分药物（如某些抗生素、维A酸类、抗疟药）可增加光敏风险，使用前咨询医生/药师。"),
        "干燥处存放，避免摔碰与进水。",
        "晨起拉开窗帘、户外散步 15–30 分钟接触自然光，是零成本替代。",
        listOf(
            "AASM. Light therapy for sleep disorders.",
            "https://sleepeducation.org/treatment-therapy/light-therapy/",
            "中国成人失眠诊断与治疗指南（2017版）."
        ),
        "指南 + 专业机构科普",
    )

    /**
     * This is the only entry whose leading description places the product as a home medical
     * device. Its usage text asks for one or two repeat readings after a low value, but that stays
     * plain data, and the registry does not check it.
     */
    private val P06 = ProductProfile(
        "p-06",
        "合规家用医疗器械（指夹式脉搏血氧仪），用于家庭血氧观察与低氧筛查提示；读数异常需医疗确认，不作诊断。",
        "指夹式光电传感器；测量范围、精度、注册证编号与适用人群以说明书与器械标签为准。",
        listOf("光电传感器、显示屏、电池/供电模块。"),
        listOf("通过红光/红外光吸收差异估算动脉血氧饱和度（SpO₂）与脉率。", "末梢灌注不足、指甲油、手部冰冷、运动伪差会影响读数。"),
        listOf("需要夜间或静息血氧观察的成人（如打鼾、呼吸疾病随访人群，遵医嘱）。", "作为戒指/手链血氧趋势的复核工具。"),
        listOf("不能用于自我诊断或替代血气分析、睡眠监测。", "手指畸形、严重末梢循环障碍、涂厚指甲油者读数可靠性下降。"),
        listOf("静息、手部保暖，按说明书夹好手指，等待读数稳定。", "单次偏低复测 1–2 次；记录时间、体位与症状。"),
        listOf("一氧化碳中毒、严重贫血、低灌注时读数可能假性正常或失真。"),
        "干燥处存放，长期不用取出电池。",
        "优先用戒指/手链趋势观察；连续偏低或症状明显时直接就医，不必先购买设备。",
        listOf(
            "World Health Organization. Pulse Oximetry Training Manual.",
            "https://www.who.int/patientsafety/safesurgery/pulse_oximetry/en/"
        ),
        "WHO 培训手册 + 器械说明",
    )

    private val P07 = ProductProfile(
        "p-07",
        "保健食品原料/营养支持候选（L-茶氨酸），用于放松支持；非药物，现有证据有限，不承诺助眠疗效。",
        "胶囊/片剂/粉剂，单份含量以实际产品标签为准；保健食品应有批准文号与适宜人群。",
        listOf("L-茶氨酸（γ-谷氨酰乙基酰胺），辅料以标签为准。"),
        listOf("L-茶氨酸是茶叶中的氨基酸，小记录研究提示可能影响放松与注意力，但助眠证据有限且结果不一致。", "不能替代 CBT-I、睡眠卫生或医生处方的镇静催眠治疗。"),
        listOf("无相关过敏、希望尝试放松支持的成人（优先从生活方式干预开始）。"),
        listOf("孕产妇、哺乳期、儿童与青少年不作为常规推荐。", "低血压、正在使用镇静催眠药/抗焦虑药/降压药者，使用前咨询医生或药师。", "对茶或相关成分过敏者。"),
        listOf("按产品标签建议的份量与时间；不要超量。", "观察 2–4 周，记录睡眠与白天状态；无改善则停止，不长期依赖。"),
        listOf("可能与镇静类药物、降压药产生叠加作用；与咖啡因同服可能相互抵消主观效果。", "手术前 2 周建议停用膳食补充剂，遵麻醉医生指示。"),
        "阴凉干燥处，避免儿童误取。",
        "呼吸放松训练、睡前降光、固定起床时间等零成本方法；不购买不影响任务。",
        listOf(
            "中国营养学会. 中国居民膳食营养素参考摄入量（2023版）.",
            "EFSA NDA Panel. Opinion on the substantiation of health claims related to L-theanine. EFSA Journal. 2011."
        ),
        "膳食参考摄入量 + 证据有限的综述",
    )

    /**
     * P08 and P09 end with the same closing label string and open their source lists with the same
     * citation as P07. These are independent string literals, so keeping them aligned takes an
     * edit in each entry.
     */
    private val P08 = ProductProfile(
        "p-08",
        "保健食品/营养补充剂（维生素 D），用于日晒不足或经评估存在缺乏风险人群的营养补充；非药物。",
        "软胶囊/滴剂，每份维生素 D 含量以标签为准；常见规格 400/800/1000 IU。",
        listOf("维生素 D3（胆钙化醇）或 D2，辅料以标签为准。"),
        listOf("维生素 D 参与钙磷代谢与骨骼健康；缺乏与骨量下降、肌力下降相关。", "补充用于纠正缺乏或不足，不宣称改善睡眠或治疗慢性病。"),
        listOf("日晒不足、室内工作、老年人、经检测提示维生素 D 不足者（建议先检测或咨询）。"),
        listOf("高钙血症、高钙尿症、结节病、严重肾功能不全者，未经医生评估不使用。", "正在使用噻嗪类利尿剂、强心苷等药物者，需医生评估。"),
        listOf("按标签或医生建议的剂量；成人常见推荐摄入量为每日 10 µg（400 IU），具体补充剂量以缺乏程度与医嘱为准。", "随餐服用有利于吸收；避免长期超量。"),
        listOf("与噻嗪类利尿剂合用可能增加高钙风险；与强心苷、某些抗癫痫药存在相互作用。", "不可与含维生素 D 的复合制剂重复叠加。"),
        "避光、阴凉干燥处保存。",
        "增加户外日晒、食用富含维生素 D 的食物（如深海鱼、蛋黄）；不购买不影响任务。",
        listOf(
            "中国营养学会. 中国居民膳食营养素参考摄入量（2023版）.",
            "NIH Office of Dietary Supplements. Vitamin D Fact Sheet for Health Professionals.",
            "https://ods.od.nih.gov/factsheets/VitaminD-HealthProfessional/"
        ),
        "膳食参考摄入量 + 专业机构资料",
    )

    private val P09 = ProductProfile(
        "p-09",
        "保健食品/营养补充剂（甘氨酸镁），用于经评估存在镁摄入不足风险人群的营养补充；非药物，须先专业评估。",
        "片剂/胶囊/粉剂，元素镁含量以标签为准（注意区分「镁化合物总量」与「元素镁」）。",
        listOf("甘氨酸镁（镁的氨基酸螯合物），辅料以标签为准。"),
        listOf("镁参与能量代谢、神经肌肉传导与骨骼健康；膳食摄入不足时可考虑补充。", "甘氨酸镁对胃肠刺激相对较小，但并非人人适用，也不能替代睡眠或焦虑的规范治疗。"),
        listOf("饮食中坚果、深绿叶菜、全谷物摄入不足，且经评估存在镁不足风险的成人。"),
        listOf("肾功能不全、高镁血症、心脏传导阻滞者禁用或慎用。", "正在使用某些抗生素（四环素类、喹诺酮类）、双膦酸盐、甲状腺激素者，需错开服用并咨询医生/药师。", "孕产妇、儿童使用前咨询专业人员。"),
        listOf("按标签或医生建议的剂量；成人补充剂来源的元素镁不宜长期超过 350 mg/日（不含食物来源）。", "分次随餐服用可减少腹泻；出现明显腹泻应减量或停止。"),
        listOf("与抗生素、双膦酸盐、甲状腺激素等需间隔 2–4 小时服用。", "与含镁泻药/抗酸药叠加可能过量。"),
        "阴凉干燥处，避免儿童误取。",
        "增加坚果、深绿叶菜、豆类与全谷物摄入；不购买不影响任务。",
        listOf(
            "中国营养学会. 中国居民膳食营养素参考摄入量（2023版）.",
            "NIH Office of Dietary Supplements. Magnesium Fact Sheet for Health Professionals.",
            "https://ods.od.nih.gov/factsheets/Magnesium-HealthProfessional/"
        ),
        "膳食参考摄入量 + 专业机构资料",
    )

    /**
     * This entry shares its source list and closing label text with P01 word for word. The two
     * lists come from separate listOf calls, so editing one leaves the other unchanged.
     */
    private val P10 = ProductProfile(
        "p-10",
        "普通食品（百合莲子小米粥料包），药食同源目录内食材组合，作为晚餐/夜宵的温和主食替代。",
        "料包净含量、配料比例与营养成分以标签为准；可能含小米、百合、莲子等。",
        listOf("小米、百合、莲子等药食同源目录内食材；具体配料以标签为准。"),
        listOf("提供以全谷物/食材为主的碳水来源，替代高糖、高脂夜宵。", "温热、易消化的主食有助于建立稳定的晚间饮食节律；不宣称助眠疗效。"),
        listOf("希望用清淡主食替代夜宵的成人；无相关食材过敏者。"),
        listOf("对配料过敏者。", "糖尿病患者需计算碳水总量并监测餐后血糖，不能因其「清淡」而过量。", "需要限制钾/磷的肾病患者应咨询医生/营养师。"),
        listOf("按标签建议份量煮制，作为晚餐主食或少量夜宵；避免额外加糖。", "与蛋白质和蔬菜搭配，避免单一碳水大量摄入。"),
        listOf("无特殊药物相互作用；服用降糖药者需注意主食量与低血糖风险。"),
        "阴凉干燥处密封保存，防潮防虫。",
        "家常小米粥、燕麦、杂粮饭等可替代；不购买不影响任务。",
        listOf(
            "中国营养学会. 中国居民膳食指南（2022）.",
            "国家卫生健康委员会. 按照传统既是食品又是中药材的物质目录."
        ),
        "膳食指南 + 法规目录",
    )

    private val P11 = ProductProfile(
        "p-11",
        "普通用品（呼吸放松训练套件：呼吸引导卡 + 解压球），用于压力与紧张时的行为放松练习；非医疗器械。",
        "卡片与解压球；具体材质、尺寸与说明以商品页为准。",
        listOf("纸质引导卡、硅胶/TPR 解压球。"),
        listOf("缓慢、规律的呼吸（如吸 4 秒、呼 6 秒）可降低交感神经唤醒，帮助身心从紧张转向放松。", "解压球提供触觉锚点，辅助注意力从反刍思维转移；效果因人而异。"),
        listOf("工作压力、紧张、入睡前难以放松的成人。", "希望建立短时放松仪式的人群。"),
        listOf("不能替代焦虑障碍、抑郁障碍的规范治疗。", "出现惊恐发作、自伤念头或急性情绪危机时，应寻求专业帮助。", "呼吸练习若引起头晕，应缩短屏气/延长呼气并坐下进行。"),
        listOf("每日 1–2 次，每次 5–10 分钟；坐姿放松，鼻吸口呼，呼气略长于吸气。", "睡前练习时配合降光与固定作息，效果更稳定。"),
        listOf("与镇静药物同用可能加重困倦，练习后避免立即驾驶。"),
        "常温存放，避免暴晒与尖锐物划伤。",
        "免费呼吸训练音频/视频、散步、渐进性肌肉放松均可替代；不购买不影响任务。",
        listOf(
            "American Heart Association. Stress Management.",
            "https://www.heart.org/en/healthy-living/healthy-lifestyle/stress-management",
            "Zaccaro A et al. How breath-control can change your life: a systematic review. Front Hum Neurosci. 2018."
        ),
        "专业机构建议 + 系统综述",
    )

    /**
     * P12 and P13 follow a parallel template: the same sources and label, the same 50–100 g
     * serving per meal replacing 1/3–1/2 of the staple, and a four-week trial reviewed every two
     * weeks. Keeping the pair consistent means editing both entries.
     */
    private val P12 = ProductProfile(
        "p-12",
        "普通食品（RS3 耐高温抗性淀粉大米），用于替代部分主食；不是药品、保健食品或医疗器械，不替代药物。",
        "预包装大米；净含量、配料与营养成分以实际标签为准。RS3 含量说明为 g/100g 干基，检测批次与报告编号见商品档案。",
        listOf("大米（RS3 耐高温抗性淀粉工艺）；具体配料以标签为准。", "不得与普通「冷却回生米饭」混用宣称；不同烹调方式对 RS3 保留程度不同。"),
        listOf("作为主食结构替代：在保持总能量与蛋白质摄入的前提下，替代当餐主食的 1/3–1/2。", "抗性淀粉属于食品成分，不以治疗糖尿病或降低血糖为目的；个体餐后反应需自行记录并结合专业评估。"),
        listOf("希望调整主食结构、胃肠道耐受良好的成人。", "无相关食物过敏、无吞咽困难或肠梗阻者。"),
        listOf("腹胀明显、胃肠道疾病急性期者。", "吞咽困难、肠梗阻、严重肾功能不全（全谷物需专业评估）者。", "对本品配料过敏者。"),
        listOf("每餐熟重 50–100g（示例值，以专业评估为准），替代当餐主食的 1/3–1/2；先从 1 餐开始。", "按产品标签烹调；与蔬菜、蛋白质同餐，餐序为蔬菜 → 蛋白质 → 主食。", "4 周试验周期，每 2 周复盘餐后反应与胃肠道耐受。"),
        listOf("使用降糖药或胰岛素者，主食替换须与医师/营养师确认，避免低血糖。", "严重肾功能不全者的全谷物与矿物质摄入须专业评估。"),
        "阴凉干燥处密封保存，防潮防虫；开封后按标签要求尽快食用。",
        "杂豆、全谷物、普通米面按 1/3–1/2 比例替换；不购买不影响路径任务。",
        listOf(
            "中国营养学会. 中国居民膳食指南（2022）.",
            "国家卫生健康委员会. 食品安全国家标准 预包装食品营养标签通则（GB 28050）."
        ),
        "膳食指南 + 食品标签法规",
    )

    /**
     * Unlike P12, this entry repeats a wheat-allergy exclusion in four places: an ingredients
     * item, the first caution, an interactions item and the alternatives string.
     */
    private val P13 = ProductProfile(
        "p-13",
        "普通食品（RS3 耐高温抗性淀粉小麦粉/面），用于替代部分主食；不是药品或保健食品，不替代药物。",
        "预包装小麦粉/面制品；净含量、配料与营养成分以实际标签为准。RS3 含量说明为 g/100g 干基，检测批次与报告编号见商品档案。",
        listOf("小麦粉（RS3 耐高温抗性淀粉工艺）；具体配料以标签为准。", "含小麦；小麦过敏与乳糜泻者禁用。", "不得与普通「冷却回生面食」混用宣称。"),
        listOf("作为主食结构替代：替代当餐部分小麦制品或米面主食。", "抗性淀粉属于食品成分，不以治疗糖尿病或降低血糖为目的；个体餐后反应需记录。"),
        listOf("无小麦过敏/乳糜泻、希望调整主食结构的成人。", "胃肠道耐受良好、无吞咽困难或肠梗阻者。"),
        listOf("小麦过敏、乳糜泻患者禁用。", "腹胀明显、胃肠道疾病急性期、吞咽困难、肠梗阻者。", "严重肾功能不全者需专业评估。"),
        listOf("每餐熟重 50–100g（示例值，以专业评估为准），替代当餐主食的 1/3–1/2；先从 1 餐开始。", "按产品标签烹调；与蔬菜、蛋白质同餐。", "4 周试验周期，每 2 周复盘胃肠道耐受与餐后反应。"),
        listOf("使用降糖药或胰岛素者，主食替换须与医师/营养师确认。", "小麦过敏者即使少量也可能出现反应，须严格回避。"),
        "阴凉干燥处密封保存，防潮防虫。",
        "大米、杂豆、无麸质全谷物按比例替换；小麦过敏者禁用本单品。",
        listOf(
            "中国营养学会. 中国居民膳食指南（2022）.",
            "国家卫生健康委员会. 食品安全国家标准 预包装食品营养标签通则（GB 28050）."
        ),
        "膳食指南 + 食品标签法规",
    )

    /**
     * Only profiles placed in this list can be returned by of; a new value left out is still built
     * but is never returned. Kotlin initializes object properties top to bottom when the object is
     * first used, so this list sits after all thirteen values it reads.
     */
    private val ALL = listOf(P01, P02, P03, P04, P05, P06, P07, P08, P09, P10, P11, P12, P13)

    /**
     * This is a linear scan using exact, case-sensitive String equality, and firstOrNull stops at
     * the first match. For example, of("p-03") compares p-01, then p-02, then p-03, and returns
     * P03 after three checks. By contrast, of("P-03"), of(" p-03") and of("p-14") each check all
     * thirteen entries and return null. If ids were duplicated, the earlier list position would
     * win.
     */
    fun of(productId: String): ProductProfile? = ALL.firstOrNull { it.productId == productId }
}

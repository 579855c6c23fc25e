package com.vellenex.app.ui.clinical

/** 用药不适（DrugSafetyCase）的事件类型；选择「用药不适」时默认取第一项。 */
internal val REPORT_TYPES: List<String> = listOf("不良反应", "用药错误", "药品质量问题", "过敏反应", "其他")

/** 诊所治疗不良事件（ClinicAdverseEvent）的事件类型；选择「诊所治疗」时默认取第一项。 */
internal val CLINIC_EVENT_TYPES: List<String> = listOf("针刺不适", "晕针", "皮肤损伤", "烫伤", "感染", "其他")

/** 事件当前状态。 */
internal val CURRENT_STATES: List<String> = listOf("已缓解", "仍在持续", "加重中", "已就医")

/** 对生活的影响（可多选）。 */
internal val IMPACT_AREAS: List<String> = listOf("睡眠", "饮食", "工作学习", "日常活动", "情绪")

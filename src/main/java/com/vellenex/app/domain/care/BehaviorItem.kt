package com.vellenex.app.domain.care

/** 一条生活行为（动作）及可执行字段。 */
data class BehaviorItem(
    val id: String,
    val title: String,
    val howMuch: String,
    val whenToDo: String,
    val doneWhen: String,
    val stopWhen: String,
    val evidenceHint: String,
)

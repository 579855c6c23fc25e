package com.vellenex.app.data.mock

/** 任务模板：名称、频次 -> 关联模型版本 */
data class TaskTemplate(val id: String, val name: String, val frequency: String, val linkedModelVersion: String)

/*
 * Each change status carries a Chinese display label.
 */
package com.vellenex.app.data.journey

/** 计划变更状态及其展示文案。 */
enum class PlanChangeStatus(val label: String) {
    Candidate("候选"),
    UnderReview("待专业审核"),
    Approved("专业已通过"),
    Rejected("已退回"),
    Accepted("已接受"),
    Superseded("已被替换"),
}

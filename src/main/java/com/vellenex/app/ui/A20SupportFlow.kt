package com.vellenex.app.ui

/** 售后受理流程的一步：标题与说明。 */
internal data class A20SupportFlowStep(val title: String, val note: String)

/** 售后受理流程（权威处理 5 步），A20SupportProcessSection 按顺序编号展示。 */
internal val A20_SUPPORT_FLOW: List<A20SupportFlowStep> = listOf(
    A20SupportFlowStep("提交工单", "填写订单、问题类型与事实描述，可附图片"),
    A20SupportFlowStep("受理分级", "客服按响应等级（P0–P3）受理并告知时限"),
    A20SupportFlowStep("核实事实", "核对订单、物流与设备记录，必要时补充材料"),
    A20SupportFlowStep("处理方案", "退换、补发或退款，方案经用户确认后执行"),
    A20SupportFlowStep("结案回访", "处理完成后回访确认，工单留存可查"),
)

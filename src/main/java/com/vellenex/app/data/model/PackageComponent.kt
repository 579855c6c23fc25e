package com.vellenex.app.data.model

/**
 * 套餐组件。
 *
 * 组件类型由 [kind] 标注，依赖与互斥关系由 [requires] / [conflicts] 记录。
 */
data class PackageComponent(
    val id: String = "",
    val name: String = "",
    val kind: ComponentKind = ComponentKind.Task,
    val required: Boolean = false,
    /** 售价（分）。 */
    val priceFen: Int = 0,
    /** 可选的 SKU 列表。 */
    val skus: List<SkuOption>? = null,
    /** 履约来源。 */
    val seller: String = "",
    /** 本组件所依赖的其它组件 id。 */
    val requires: List<String>? = null,
    /** 与本组件互斥的组件 id。 */
    val conflicts: List<String>? = null,
    val status: ItemStatus = ItemStatus.Ready,
    val waitReason: String? = null,
    val fitReason: String = "",
    /** 剂量。 */
    val dose: String = "",
    /** 用药 / 操作频次。 */
    val frequency: String = "",
    /** 疗程天数。 */
    val courseDays: Int = 0,
    /** 成本（分）。 */
    val costFen: Int = 0,
    /** 库存状态，默认 "in_stock"。 */
    val stockStatus: String = "in_stock",
    /** 若为替代项，这里是被替代项的 id；否则为空。 */
    val substituteOf: String = "",
    /** 所属领域。 */
    val hdebDomain: String = "",
    /** 方法。 */
    val wuMethod: String = "",
)

/*
 * Checks a product against five fixed gates and returns them as a Verdict. The category tag, the
 * demo flag, eligibility and whether a seller is named decide each item's state. The Verdict then
 * treats any Pending or Blocked item as stopping purchase.
 */
package com.vellenex.app.domain.care

/**
 * 功能食品商城的上架/购买前置项（静态规则层）。
 * 任一未满足则该商品**不具备购买/上架条件**——不是卖前弹窗，而是门槛。
 */
object MallGate {

    /**
     * Matching is by substring, so a tag such as "功能食品" counts because it contains "食品".
     */
    private val SELLABLE_KEYWORDS = listOf("食品", "药食同源", "用品", "器械", "营养素")

    enum class State { Pass, Info, Pending, Blocked }

    data class Item(
        val key: String,
        val label: String,
        val state: State,
        val detail: String,
    )

    data class Verdict(val items: List<Item>) {
        /** 可售：没有 Pending / Blocked——Info 是叙事披露，不阻塞 */
        val canBuy: Boolean get() = items.none { it.state == State.Pending || it.state == State.Blocked }
        /**
         * Returns the first Pending or Blocked item in list order, so a category block is reported
         * ahead of claim, batch, fit and service; it is null exactly when canBuy is true.
         */
        val blocking: Item? get() = items.firstOrNull { it.state == State.Pending || it.state == State.Blocked }
    }

    /** 标签含可售品类关键词（食品/用品/器械等） */
    fun isCareCategory(tag: String): Boolean {
        return SELLABLE_KEYWORDS.any { tag.contains(it) }
    }

    fun evaluate(
        tag: String,
        demo: Boolean,
        eligible: Boolean,
        seller: String,
    ): Verdict {
        val careOk = isCareCategory(tag)
        // Only the category check can become Blocked; the other four fall back to Pending.
        // Example: demo=false, eligible=true and a blank seller give Pass, Info, Info, Pass,
        // Pending, so canBuy is false and blocking is the service item.
        val items = listOf(
            Item(
                "category", "法定类别",
                if (careOk) State.Pass else State.Blocked,
                if (careOk) "属养身可售品类，与诊疗分开结算" else "属医疗品类，只在套餐·医药凭方处理",
            ),
            Item(
                "claim", "宣称证据",
                // 演示数据待复核 → Pending；否则 Info
                if (demo) State.Pending else State.Info,
                if (demo) "资质与宣称证据复核中，页面不宣称疗效" else
                    "页面不作疗效承诺，资质以公示文件为准",
            ),
            Item(
                "batch", "批次检测",
                if (demo) State.Pending else State.Info,
                if (demo) "批次与检测报告待补充；未提供报告不写合格" else
                    "收货页可查批次与检测报告",
            ),
            Item(
                "fit", "适配",
                if (eligible) State.Pass else State.Pending,
                if (eligible) "已通过适配与安全筛查" else
                    "未通过适配或资料不足，暂不可购买",
            ),
            Item(
                "service", "售后主体",
                if (seller.isBlank()) State.Pending else State.Info,
                if (seller.isBlank()) "销售主体未明确，先补齐再上架" else
                    "按销售主体公示规则执行；出现不适走安全上报",
            ),
        )
        return Verdict(items)
    }
}

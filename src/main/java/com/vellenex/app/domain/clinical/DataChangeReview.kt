/*
 * Maps each kind of newly added medical fact to a fixed, ordered list of impacts on existing
 * objects, and to a one-line summary for the review list. The functions are pure and share no
 * state. blocksPurchase reads its answer from impactsOf, so editing the matrix changes that result
 * too. The summary text is written separately and does not follow edits to the matrix.
 */
package com.vellenex.app.domain.clinical

/**
 * 新增医疗事实的差异复核面。
 *
 * 新增 过敏 / 用药 / 诊断 后，列出哪些既有对象受到影响、是否阻断确认、是否需要复核。
 * 本对象把这张影响矩阵作成**纯规则**，界面只负责展示。
 *
 * - 每条影响都明确标注动的是哪类对象（[Target]），不自动改写处方。
 * - [blocksPurchase] 只表达"这类事实会触发哪些类目阻断"的**展示语义**。
 */
object DataChangeReview {

    /** 新增的可追溯医疗事实种类。 */
    enum class Kind(val label: String) {
        Allergy("过敏史"),
        Medication("用药"),
        Diagnosis("诊断"),
    }

    /** 受影响的既有对象面。 */
    enum class Target(val label: String) {
        Store("商品可用性"),
        Package("套餐适配"),
        Prescription("处方条目"),
        Task("今日任务"),
        Window("观察窗口"),
    }

    /** 一条潜在影响：动了哪类对象、为什么、是否构成阻断。 */
    data class Impact(
        val target: Target,
        /** 复核面需要展示的一句话原因。 */
        val detail: String,
        /** true=该事实触发该对象面时，会阻断相关确认（展示语义）。 */
        val blocking: Boolean,
    )

    /** 某类新增事实的影响矩阵（纯、有序）。 */
    fun impactsOf(kind: Kind): List<Impact> = when (kind) {
        /**
         * Allergy has blocking Store and Package entries, so blocksPurchase(Allergy) is true. Its
         * Prescription and Task entries do not block.
         */
        Kind.Allergy -> listOf(
            Impact(Target.Store, "相关单品在复核完成前不可确认购买", blocking = true),
            Impact(Target.Package, "含相关成分的套餐在复核完成前不可确认", blocking = true),
            Impact(Target.Prescription, "列入医师/药师复核，不自动改方", blocking = false),
            Impact(Target.Task, "相关任务标记待复核；未受影响任务照常执行", blocking = false),
        )
        /**
         * Medication has blocking Prescription and Store entries. Prescription is listed first,
         * and that order is the order of the entries shown.
         */
        Kind.Medication -> listOf(
            Impact(Target.Prescription, "处方条目待医师/药师复核，不自动改剂量", blocking = true),
            Impact(Target.Store, "相关单品按成分冲突规则阻断", blocking = true),
            Impact(Target.Task, "用药任务暂停，等待复核", blocking = false),
        )
        /**
         * Diagnosis blocks only on Window, and Window is not one of the purchase targets. So
         * blocksPurchase(Diagnosis) is false even though this kind has a blocking impact.
         */
        Kind.Diagnosis -> listOf(
            Impact(Target.Window, "观察窗口需重新确认；旧结论标记旧版本", blocking = true),
            Impact(Target.Package, "相关组件重新做六步适配校验", blocking = false),
            Impact(Target.Task, "受影响任务待复核，其余继续", blocking = false),
        )
    }

    /** 该类事实是否构成"购买阻断"的展示语义（至少一条 blocking=true 的 Store/Package/Prescription）。 */
    fun blocksPurchase(kind: Kind): Boolean =
        impactsOf(kind).any { it.blocking && (it.target == Target.Store || it.target == Target.Package || it.target == Target.Prescription) }

    /** 一句话摘要（差异复核清单首行）。 */
    fun summary(kind: Kind): String = when (kind) {
        // These sentences repeat the matrix in prose. Keep them in step with impactsOf by hand,
        // because nothing links the two.
        Kind.Allergy -> "新增过敏史：先阻断相关商品与套餐确认，处方与任务交专业复核。"
        Kind.Medication -> "新增用药：处方与成分冲突交专业复核，用药任务暂停。"
        Kind.Diagnosis -> "新增诊断：观察窗口重新确认，旧结论按旧版本处理。"
    }
}

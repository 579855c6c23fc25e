package com.vellenex.app.api

/** Maps a match result to the advice card view model; two or more items also form a bundle. */
fun AiCommerceMatchDto.toAdviceView(): AiCommerceAdviceDto = AiCommerceAdviceDto(
    adviceId = matchId,
    subjectId = subjectId,
    scene = scene,
    sceneLabel = sceneLabel,
    blocked = blocked,
    reply = reply,
    context = context,
    safety = safety,
    framework = framework,
    items = items,
    bundle = if (items.size >= 2) {
        // A missing item price counts as 0, so the bundle total can undercount. For example,
        // prices 1990, null and 3500 give 5490.
        AiCommerceBundleDto(
            "算法匹配",
            items.map { it.spuId },
            items.sumOf { it.priceFen ?: 0 },
            "按稳态、病种适配、购买周期与可售排序；组合价按单品报价合计",
        )
    } else {
        null
    },
)

/*
 * Five gap categories, each carrying a Chinese label for display.
 */
package com.vellenex.app.data.model

enum class GapKind(val displayName: String) {
    EvidenceGap("缺失的资料"),
    BehaviorGap("行为待补项"),
    EnvironmentGap("环境待补项"),
    ServiceGap("服务待补项"),
    ProductGap("用品待补项");
}

/*
 * Four review states for a hypothesis, each with a Chinese display label.
 */
package com.vellenex.app.data.model

enum class HypothesisStatus(val displayName: String) {
    Proposed("待评审"), Reviewed("已评审"), Rejected("已否定"), Stale("已过期")
}

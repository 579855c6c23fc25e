/*
 * Four verdict constants, each carrying a fixed display label string.
 */
package com.vellenex.app.data.mock

enum class FitVerdict(val label: String) {
    Eligible("适配可购"), Blocked("不适配（阻断）"), NeedsReview("待复核"), Unknown("资料不足"),
}

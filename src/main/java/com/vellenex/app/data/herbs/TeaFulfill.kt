/*
 * Two-value enum for how a formula is fulfilled, each carrying a display label and subtitle.
 */
package com.vellenex.app.data.herbs

/** 配方履约方式：代煎药 / 配方颗粒 二态。 */
enum class TeaFulfill(val label: String, val sub: String) {
    Decoction("代煎药", "按批准工艺煎煮配送"),
    Granule("配方颗粒", "审方后调配（受控）"),
}

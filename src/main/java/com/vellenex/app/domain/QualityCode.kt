/*
 * Quality levels, each carrying its lowercase string form in code.
 */
package com.vellenex.app.domain

enum class QualityCode(val code: String) {
    GOOD("good"),
    LOW_CONFIDENCE("low_confidence"),
    DEVICE_UNRELIABLE("device_unreliable"),
}

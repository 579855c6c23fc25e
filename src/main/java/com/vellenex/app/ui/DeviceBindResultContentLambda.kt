/*
 * Stores a DonateState, a SubjectProfile, the string t and three callbacks when constructed. Each
 * invoke of this three-argument function adds the ColumnScope, Composer and Int it receives and
 * calls deviceBindResultSectionContent.
 */
package com.vellenex.app.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer

import com.vellenex.app.core.subject.SubjectProfile

/** 设备绑定结果区 -> deviceBindResultSectionContent。 */
private class DeviceBindResultContentLambda(
    private val state: DonateState,
    private val profile: SubjectProfile,
    private val onRetry: () -> Unit,
    private val onSelect: (String) -> Unit,
    private val t: String,
    private val onDone: (String) -> Unit
) : Function3<ColumnScope, Composer, Int, Unit> {

    override fun invoke(p1: ColumnScope, p2: Composer, p3: Int) {
        deviceBindResultSectionContent(state, profile, onRetry, onSelect, t, onDone, p1, p2, p3)
    }
}

/*
 * Packs onPurposeClick and its captured arguments into a function object that takes a
 * PrivacyPurpose, for use wherever such a callback is needed.
 */
package com.vellenex.app.ui

import androidx.compose.runtime.State
import com.vellenex.app.ServiceLocator
import com.vellenex.app.data.mock.PrivacyPurpose
import kotlinx.coroutines.CoroutineScope

/**
 * 用途条目的点击回调。
 */
class PurposeClickLambda(
    private val scope: CoroutineScope,
    private val list: List<PrivacyPurpose>,
    private val locator: ServiceLocator,
    private val state: State<String>,
    private val toast: (String) -> Unit,
) : Function1<PrivacyPurpose, Any?> {
    /**
     * Each call forwards the same captured values plus the clicked purpose, passing the State
     * holder itself rather than a read value.
     */
    override fun invoke(p1: PrivacyPurpose): Unit = onPurposeClick(scope, list, locator, state, toast, p1)
}

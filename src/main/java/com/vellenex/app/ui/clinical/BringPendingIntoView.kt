/*
 * Suspends while the pending requester brings its attached content into view.
 */
package com.vellenex.app.ui.clinical

import androidx.compose.foundation.relocation.BringIntoViewRequester

private suspend fun bringPendingIntoView(pendingRequester: BringIntoViewRequester) {
    pendingRequester.bringIntoView()
}

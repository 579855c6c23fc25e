/*
 * Full-screen, centered gate that renders one of two states based solely on CatalogStore.error.
 * With no error it shows a progress spinner and a syncing message. With an error it shows a
 * heading, the error text and a retry button. It keeps no state of its own and hands retry work to
 * the caller.
 */
package com.vellenex.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.design.fsPageBackground
import com.vellenex.app.data.catalog.CatalogStore

@Composable
fun CatalogSyncGate(onRetry: () -> Unit) {
    val c = FsTheme.colors
    Box(Modifier.fillMaxSize().background(fsPageBackground()), contentAlignment = Alignment.Center) {
        Column(Modifier.padding(32.dp), verticalArrangement = Arrangement.spacedBy(14.dp),
            horizontalAlignment = Alignment.CenterHorizontally) {
            // Null error selects the in-progress branch; any non-null error switches to the
            // failure branch.
            if (CatalogStore.error == null) {
                CircularProgressIndicator(modifier = Modifier.size(28.dp), color = c.brand, strokeWidth = 2.dp)
                Text("正在同步服务内容…", color = c.ink, style = FsTheme.type.bodySm)
            } else {
                Text("服务内容暂未就绪", color = c.ink, style = FsTheme.type.headingSm)
                // Error is read a second time here, so the fallback text appears only if it became
                // null after the branch check.
                Text(CatalogStore.error ?: "请检查网络后重试", color = c.inkFaint,
                    textAlign = TextAlign.Center, style = FsTheme.type.caption)
                // Clicking only invokes onRetry; nothing here clears the error or switches back to
                // the spinner.
                TextButton(onClick = onRetry) { Text("重新同步", color = c.brand) }
            }
        }
    }
}

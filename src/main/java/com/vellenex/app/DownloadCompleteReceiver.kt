/*
 * Handles DownloadManager completion broadcasts by asking UpdateInstaller to install the finished
 * download, and shows a toast only when that call returns true.
 */
package com.vellenex.app

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.widget.Toast
import com.vellenex.app.core.update.UpdateInstaller

class DownloadCompleteReceiver : BroadcastReceiver() {
    override fun onReceive(ctx: Context, intent: Intent) {
        val id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L)
        // A missing id extra yields -1, which is dropped here.
        if (id <= 0L) return
        if (UpdateInstaller.installIfReady(ctx, id)) {
            Toast.makeText(ctx, "下载完成，请按提示安装", Toast.LENGTH_SHORT).show()
        }
    }
}

/*
 * Takes the download-complete broadcast and hands its download id to the update installer, showing
 * a toast only when the installer reports it handled the download.
 */
package com.vellenex.app

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.widget.Toast

import com.vellenex.app.core.update.UpdateInstaller

/** 系统下载完成后拉起安装。 */
class InstallCompleteReceiver : BroadcastReceiver() {
    override fun onReceive(ctx: Context, intent: Intent) {
        val id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
        // A missing extra yields -1, so absent or non-positive ids are ignored.
        if (id <= 0) return
        if (UpdateInstaller.installIfReady(ctx, id)) {
            Toast.makeText(ctx, "下载完成，请按提示安装", Toast.LENGTH_SHORT).show()
        }
    }
}

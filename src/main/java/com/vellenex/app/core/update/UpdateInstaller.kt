/*
 * Downloads an update APK through the system DownloadManager into the app's own external Downloads
 * directory, then hands the finished file to the system package installer. All state lives in one
 * private SharedPreferences file. ensureInstallPermission stores a pending URL and version when
 * install permission is missing, and resumePendingDownload later consumes them. download records
 * the enqueued id and file name, and installIfReady checks a finished download id against that
 * record before installing. The object registers no receiver, so callers must call
 * resumePendingDownload after settings and installIfReady when a download completes.
 */
package com.vellenex.app.core.update

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.provider.Settings
import androidx.core.content.FileProvider
import java.io.File

/**
 * 下载并安装新版本。用 [DownloadManager] 把 APK 下到
 * 应用专属下载目录——下载在后台进行、带系统通知，完成后 [FileProvider] 给出
 * URI、拉起系统安装器。专属目录无需存储权限。
 */
object UpdateInstaller {

    private const val PREFS = "update_installer"
    private const val KEY_DOWNLOAD_ID = "download_id"
    private const val KEY_FILE_NAME = "file_name"
    private const val KEY_PENDING_URL = "pending_url"
    private const val KEY_PENDING_VERSION = "pending_version"

    enum class LaunchResult {
        NEED_PERMISSION,
        STARTED,
        FAILED,
    }

    /**
     * 已有安装授权时直接开始下载；没有授权时保存下载意图并打开对应设置页，
     * 之后由 [resumePendingDownload] 继续。
     */
    fun launch(context: Context, url: String, versionName: String): LaunchResult {
        // NEED_PERMISSION means nothing was downloaded yet; the request waits in preferences until
        // resumePendingDownload runs with permission granted.
        if (!ensureInstallPermission(context, url, versionName)) return LaunchResult.NEED_PERMISSION
        return if (download(context, url, versionName).isSuccess) {
            LaunchResult.STARTED
        } else {
            LaunchResult.FAILED
        }
    }

    /** 当前应用是否已被允许安装未知来源应用。 */
    fun canInstall(context: Context): Boolean =
        context.packageManager.canRequestPackageInstalls()

    /**
     * 已有授权则返回 true，调用方直接 [download]；否则把待装的 [url] 存下，
     * 拉起“安装未知来源应用”设置页并返回 false。
     */
    fun ensureInstallPermission(context: Context, url: String, versionName: String): Boolean {
        if (canInstall(context)) return true
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putString(KEY_PENDING_URL, url)
            .putString(KEY_PENDING_VERSION, versionName)
            .apply()
        // A failure to open the settings screen is swallowed; the pending URL stays saved and
        // false is still returned.
        runCatching {
            context.startActivity(
                Intent(
                    Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                    Uri.parse("package:${context.packageName}"),
                ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
            )
        }
        return false
    }

    /**
     * 若存在待装更新且已获授权，接着下载；
     * 返回 true 表示本次恢复发起了下载。
     */
    fun resumePendingDownload(context: Context): Boolean {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val url = prefs.getString(KEY_PENDING_URL, null) ?: return false
        // Pending keys are kept while permission is still missing, so a later resume can retry.
        if (!canInstall(context)) return false
        val versionName = prefs.getString(KEY_PENDING_VERSION, "").orEmpty()
        // Keys are cleared before downloading, so a download that fails here is not retried by the
        // next resume.
        prefs.edit().remove(KEY_PENDING_URL).remove(KEY_PENDING_VERSION).apply()
        return download(context, url, versionName).isSuccess
    }

    /** 发起下载；出错时返回失败。 */
    fun download(context: Context, url: String, versionName: String): Result<Unit> = runCatching {
        // Blank becomes "latest" and path separators become underscores, e.g. "1.2/3" gives
        // "1.2_3", keeping the file name a single path segment.
        val safeVersion = versionName.ifBlank { "latest" }.replace('/', '_').replace('\\', '_')
        val fileName = "baiyi-si-$safeVersion.apk"
        // A leftover file with the same name is removed first; when the directory is unavailable
        // this step is skipped.
        context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)?.resolve(fileName)?.let { file ->
            if (file.exists()) file.delete()
        }
        val request = DownloadManager.Request(Uri.parse(url))
            .setTitle("青禾记 AI电商 ${versionName.ifBlank { "新版本" }}")
            .setDescription("正在下载更新包")
            .setMimeType("application/vnd.android.package-archive")
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            .setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, fileName)

        val manager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // Any exception from parsing, the system service or enqueue becomes a failed Result, and
        // the id and name are written only after enqueue returns.
        val id = manager.enqueue(request)
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putLong(KEY_DOWNLOAD_ID, id)
            .putString(KEY_FILE_NAME, fileName)
            .apply()
        Unit
    }

    /**
     * 若 [downloadId] 是我们发起的下载且文件已存在，触发安装并返回 true。
     */
    fun installIfReady(context: Context, downloadId: Long): Boolean {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // Completion events for other downloads, or for an earlier download replaced by a newer
        // one, are ignored.
        if (prefs.getLong(KEY_DOWNLOAD_ID, -1L) != downloadId) return false
        val fileName = prefs.getString(KEY_FILE_NAME, null) ?: return false
        val file = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)?.resolve(fileName)
        if (file == null || !file.exists()) return false
        // The record is cleared before installing, so a repeated event for the same id returns
        // false.
        prefs.edit().remove(KEY_DOWNLOAD_ID).remove(KEY_FILE_NAME).apply()
        installApk(context, file)
        return true
    }

    private fun installApk(context: Context, apk: File) {
        // If permission was revoked meanwhile, no installer opens, although installIfReady has
        // already decided to return true.
        if (!canInstall(context)) return
        // The authority must match a FileProvider declared as packageName plus ".fileprovider"
        // whose paths include this directory.
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", apk)
        val intent = Intent(Intent.ACTION_VIEW)
            .setDataAndType(uri, "application/vnd.android.package-archive")
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        context.startActivity(intent)
    }
}

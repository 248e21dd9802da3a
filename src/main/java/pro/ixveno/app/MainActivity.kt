/*
 * Downloads an APK through the system DownloadManager, reports the download's state to callers as
 * a map, and starts the package installer once it has finished. enqueueDownload returns the id
 * that queryDownload and openDownloadedApk take. openDownloadedApk relies on queryDownload's
 * "status" and "localUri" entries. Separately, every launching or new intent is checked for an
 * "open_target" string extra, which is kept in private shared preferences.
 */
package pro.ixveno.app

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import androidx.core.content.FileProvider
import io.flutter.embedding.android.FlutterActivity
import java.io.File

class MainActivity : FlutterActivity() {
    val updaterPath = "pro.ixveno.app/updater"
    val widgetsPath = "pro.ixveno.app/widgets"
    val launchTargetPath = "pro.ixveno.app/launch_target"
    val launchPrefsName = "pro.ixveno.app.launch"
    val launchTargetKey = "launch_target"
    val widgetsPackage = "pro.ixveno.app.widgets"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Covers the intent that created the activity; onNewIntent covers intents delivered while
        // it already exists.
        saveLaunchTarget(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so later reads of intent see the newest one, not the
        // original.
        setIntent(intent)
        saveLaunchTarget(intent)
    }

    fun enqueueDownload(url: String, fileName: String, title: String): Long {
        val request = DownloadManager.Request(Uri.parse(url)).apply {
            setTitle(title)
            setDescription("Загрузка APK")
            setNotificationVisibility(
                DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED
            )
            setAllowedOverMetered(true)
            setAllowedOverRoaming(true)
            setMimeType("application/vnd.android.package-archive")
            // Saves into the app's own external files Downloads folder under fileName.
            setDestinationInExternalFilesDir(
                this@MainActivity,
                Environment.DIRECTORY_DOWNLOADS,
                fileName
            )
        }
        val downloadManager = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // The returned id is the only handle for later progress queries and installation.
        return downloadManager.enqueue(request)
    }

    fun queryDownload(downloadId: Long): Map<String, Any?> {
        val downloadManager = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val query = DownloadManager.Query().setFilterById(downloadId)
        downloadManager.query(query).use { cursor ->
            if (!cursor.moveToFirst()) {
                // No row for this id gives zeros and "not_found", with no "localUri" key at all.
                return mapOf(
                    "status" to "not_found",
                    "progress" to 0,
                    "downloadedBytes" to 0L,
                    "totalBytes" to 0L,
                    "reason" to 0
                )
            }

            val statusIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)
            // getColumnIndex returns -1 for a missing column, so every field falls back to zero or
            // null instead of throwing.
            val status = if (statusIndex >= 0) cursor.getInt(statusIndex) else 0

            val bytesDownloadedIndex = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)
            val bytesDownloaded = if (bytesDownloadedIndex >= 0) cursor.getLong(bytesDownloadedIndex) else 0L

            val totalBytesIndex = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES)
            val totalBytes = if (totalBytesIndex >= 0) cursor.getLong(totalBytesIndex) else 0L

            val reasonIndex = cursor.getColumnIndex(DownloadManager.COLUMN_REASON)
            val reason = if (reasonIndex >= 0) cursor.getInt(reasonIndex) else 0

            val localUriIndex = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)
            val localUri = if (localUriIndex >= 0 && !cursor.isNull(localUriIndex)) {
                cursor.getString(localUriIndex)
            } else {
                null
            }

            // Multiplying before dividing keeps integer division from truncating to zero:
            // 5,000,000 of 20,000,000 bytes gives 500,000,000 / 20,000,000 = 25. An unknown or
            // zero total yields 0.
            val progress = if (totalBytes > 0L) {
                ((bytesDownloaded * 100L) / totalBytes).toInt()
            } else {
                0
            }

            // Any other value, including the 0 fallback for a missing column, maps to "unknown".
            val mappedStatus = when (status) {
                DownloadManager.STATUS_SUCCESSFUL -> "successful"
                DownloadManager.STATUS_RUNNING -> "running"
                DownloadManager.STATUS_PAUSED -> "paused"
                DownloadManager.STATUS_PENDING -> "pending"
                DownloadManager.STATUS_FAILED -> "failed"
                else -> "unknown"
            }

            return mapOf(
                "status" to mappedStatus,
                "progress" to progress,
                "downloadedBytes" to bytesDownloaded,
                "totalBytes" to totalBytes,
                "reason" to reason,
                "localUri" to localUri
            )
        }
    }

    fun openDownloadedApk(downloadId: Long): Boolean {
        val status = queryDownload(downloadId)
        // Only a completed download can be opened; every other state returns false without side
        // effects.
        if (status["status"] != "successful") {
            return false
        }

        val localUriString = status["localUri"] as? String ?: return false
        val fileUri = Uri.parse(localUriString)

        val installUri = when {
            // Raw file URIs cannot be handed to another app on newer Android, so they are wrapped
            // in a content URI. getUriForFile throws if no provider with this authority covers the
            // file's path.
            fileUri.scheme.equals("file", ignoreCase = true) -> {
                val file = fileUri.path?.let { File(it) } ?: return false
                if (!file.exists()) {
                    return false
                }

                FileProvider.getUriForFile(this, "$packageName.fileprovider", file)
            }

            else -> fileUri
        }

        val intent = Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(installUri, "application/vnd.android.package-archive")
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // The read grant lets the installer open the content URI, and NEW_TASK starts it in
            // its own task.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        startActivity(intent)
        return true
    }

    fun saveLaunchTarget(intent: Intent?) {
        // A null intent, a missing extra or a blank value becomes empty and leaves any stored
        // target unchanged.
        val encodedTarget = intent?.getStringExtra("open_target")?.trim().orEmpty()
        if (encodedTarget.isEmpty()) return
        // A later non-blank target overwrites the earlier one, and apply writes it asynchronously.
        getSharedPreferences(launchPrefsName, Context.MODE_PRIVATE)
            .edit()
            .putString(launchTargetKey, encodedTarget)
            .apply()
    }
}

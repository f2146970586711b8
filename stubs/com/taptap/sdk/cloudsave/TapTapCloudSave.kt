/*
 * Stand-in for the cloud-save module (com.taptap.sdk.cloudsave). Archives are kept as files per
 * signed-in account under the app's files dir: tap_cloudsave/<openId>/<uuid>/ holds archive.json
 * (the ArchiveData), data and cover. The uuid is the name-based UUID of "<openId>/<archive name>", so
 * a name is taken once per account; the fileId is the SHA-1 (hex) of the data, and data and cover
 * are read back only with the current one. Every request answers on the main thread.
 * Error codes to onRequestError: 201 NOT_INITIALIZED, 202 NOT_LOGGED_IN, 203 ARCHIVE_NOT_FOUND,
 * 204 FILE_UNREADABLE (archive or cover file), 205 FILE_ID_MISMATCH, 206 NO_COVER, 207 ARCHIVE_EXISTS.
 * Status codes to the registered TapCloudSaveCallback: 1 LOGIN_REQUIRED (a request came without account).
 */
package com.taptap.sdk.cloudsave

import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.taptap.sdk.cloudsave.internal.TapCloudSaveCallback
import com.taptap.sdk.cloudsave.internal.TapCloudSaveRequestCallback
import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.login.TapTapLogin
import java.io.File
import java.io.IOException
import java.security.MessageDigest
import java.util.UUID

object TapTapCloudSave {
    const val NOT_INITIALIZED = 201
    const val NOT_LOGGED_IN = 202
    const val ARCHIVE_NOT_FOUND = 203
    const val FILE_UNREADABLE = 204
    const val FILE_ID_MISMATCH = 205
    const val NO_COVER = 206
    const val ARCHIVE_EXISTS = 207
    const val LOGIN_REQUIRED = 1

    private const val META = "archive.json"
    private const val DATA = "data"
    private const val COVER = "cover"

    private class RequestError(val code: Int, override val message: String) : Exception(message)

    private val main = Handler(Looper.getMainLooper())
    private var statusCallback: TapCloudSaveCallback? = null

    fun registerCloudSaveCallback(callback: TapCloudSaveCallback) {
        statusCallback = callback
    }

    fun createArchive(
        metadata: ArchiveMetadata,
        archiveFilePath: String,
        archiveCoverPath: String,
        callback: TapCloudSaveRequestCallback
    ) = request(callback) { root ->
        val uuid = UUID.nameUUIDFromBytes("${root.name}/${metadata.name}".toByteArray()).toString()
        if (root.listFiles().orEmpty().any { it.name == uuid }) throw RequestError(ARCHIVE_EXISTS, "archive ${metadata.name} exists")
        val archive = save(File(root, uuid), null, metadata, archiveFilePath, archiveCoverPath)
        return@request { callback.onArchiveCreated(archive) }
    }

    fun updateArchive(
        archiveUuid: String,
        metadata: ArchiveMetadata,
        archiveFilePath: String,
        archiveCoverPath: String,
        callback: TapCloudSaveRequestCallback
    ) = request(callback) { root ->
        val (dir, old) = find(root, archiveUuid)
        val archive = save(dir, old, metadata, archiveFilePath, archiveCoverPath)
        return@request { callback.onArchiveUpdated(archive) }
    }

    fun deleteArchive(archiveUuid: String, callback: TapCloudSaveRequestCallback) = request(callback) { root ->
        val (dir, archive) = find(root, archiveUuid)
        dir.deleteRecursively()
        return@request { callback.onArchiveDeleted(archive) }
    }

    fun getArchiveList(callback: TapCloudSaveRequestCallback) = request(callback) { root ->
        val archives = root.listFiles().orEmpty().map { find(root, it.name).second }.sortedByDescending { it.modifiedTime }
        return@request { callback.onArchiveListResult(archives) }
    }

    fun getArchiveData(archiveUuid: String, archiveFileId: String, callback: TapCloudSaveRequestCallback) =
        request(callback) { root ->
            val data = read(file(root, archiveUuid, archiveFileId, DATA).path)
            return@request { callback.onArchiveDataResult(data) }
        }

    fun getArchiveCover(archiveUuid: String, archiveFileId: String, callback: TapCloudSaveRequestCallback) =
        request(callback) { root ->
            val cover = file(root, archiveUuid, archiveFileId, COVER)
            if (!cover.isFile) throw RequestError(NO_COVER, "archive $archiveUuid has no cover")
            val data = read(cover.path)
            return@request { callback.onArchiveCoverResult(data) }
        }

    /** Runs [block] in the account's folder; its answer, or the error, reaches the callback on the main thread. */
    private fun request(callback: TapCloudSaveRequestCallback, block: (File) -> () -> Unit) {
        val answer = try {
            val context = TapTapKit.contextOrNull ?: throw RequestError(NOT_INITIALIZED, "TapTapSdk is not initialized")
            val openId = TapTapLogin.getCurrentTapAccount()?.openId ?: run {
                main.post { statusCallback?.onResult(LOGIN_REQUIRED) }
                throw RequestError(NOT_LOGGED_IN, "no account is signed in")
            }
            block(File(context.filesDir, "tap_cloudsave/${Uri.encode(openId)}"))
        } catch (e: RequestError) {
            { callback.onRequestError(e.code, e.message) }
        }
        main.post(answer)
    }

    private fun save(dir: File, old: ArchiveData?, metadata: ArchiveMetadata, dataPath: String, coverPath: String): ArchiveData {
        val data = read(dataPath)
        val cover = if (coverPath.isBlank()) null else read(coverPath)
        val now = System.currentTimeMillis()
        val archive = ArchiveData(
            uuid = dir.name,
            fileId = MessageDigest.getInstance("SHA-1").digest(data).joinToString("") { "%02x".format(it) },
            name = metadata.name,
            summary = metadata.summary,
            extra = metadata.extra,
            playtime = metadata.playtime,
            saveSize = data.size.toLong(),
            coverSize = cover?.size?.toLong() ?: 0L,
            createdTime = old?.createdTime ?: now,
            modifiedTime = now
        )
        dir.mkdirs()
        File(dir, DATA).writeBytes(data)
        if (cover != null) File(dir, COVER).writeBytes(cover) else File(dir, COVER).delete()
        File(dir, META).writeText(TapJson.json.encodeToString(ArchiveData.serializer(), archive))
        return archive
    }

    /** The archive's folder among the account's, by name only, so a uuid cannot point elsewhere. */
    private fun find(root: File, uuid: String): Pair<File, ArchiveData> {
        val dir = root.listFiles()?.firstOrNull { it.name == uuid && File(it, META).isFile }
            ?: throw RequestError(ARCHIVE_NOT_FOUND, "no archive $uuid")
        return dir to TapJson.json.decodeFromString(ArchiveData.serializer(), File(dir, META).readText())
    }

    private fun file(root: File, uuid: String, fileId: String, name: String): File {
        val (dir, archive) = find(root, uuid)
        if (archive.fileId != fileId) throw RequestError(FILE_ID_MISMATCH, "archive $uuid has no file $fileId")
        return File(dir, name)
    }

    private fun read(path: String): ByteArray = try {
        File(path).readBytes()
    } catch (e: IOException) {
        throw RequestError(FILE_UNREADABLE, "cannot read $path")
    }
}

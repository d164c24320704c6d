package com.dalvatia.tvremote.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.ThumbnailUtils
import android.net.wifi.WifiManager
import android.os.Environment
import android.util.Log
import wseemann.media.FFmpegMediaMetadataRetriever
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

fun dgLog(message: String) {
    Log.d("DUCGAO", message)
}

/**
 * WifiManager gives the IPv4 address with its first octet in the low byte, so 0x0100007F prints as
 * 127.0.0.1. An address of 0 prints as 0.0.0.0.
 */
fun Context.getIpAddress(): String {
    val wifi = applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
    val ip: Int = wifi.connectionInfo.ipAddress
    return String.format(
        "%d.%d.%d.%d",
        ip and 0xff,
        ip shr 8 and 0xff,
        ip shr 16 and 0xff,
        ip shr 24 and 0xff
    )
}

/**
 * Four bytes, most significant first: 300 gives 0, 0, 1, 44.
 */
fun Int.bytes(): ByteArray = JavaHelper.toBytes(this)

fun isVideo(path: String): Boolean {
    // Only the text after the last dot is looked up, as a whole extension of the list, ignoring
    // case. A path with no dot tests the whole path.
    return FileExtension.videoExtension.split("|").contains(path.split(".").last().lowercase())
}

/**
 * Same rule as isVideo: the text after the last dot, lowercased, must equal one whole entry of the
 * list.
 */
fun isImage(path: String): Boolean {
    return FileExtension.imageExtension.split("|").contains(path.split(".").last().lowercase())
}

/**
 * The /v/ and /t/ handlers serve only files inside DCIM, the folder that the media list is read from.
 */
fun isInMediaFolder(file: File): Boolean {
    // The separator is appended so a sibling such as DCIM2 fails the prefix test. Canonical paths
    // resolve ".." and links first, and DCIM itself does not count as inside.
    val root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
    return file.canonicalPath.startsWith(root.canonicalPath + File.separator)
}

/**
 * Works on an IO thread and reports through callback, not a return value: the cached or new JPEG,
 * or null when no frame is decoded or decoding throws.
 */
fun generateVideoThumbnail(
    context: Context,
    path: String,
    w: Int,
    h: Int,
    callback: (file: File?) -> Unit
) {
    // GlobalScope ties the work to no caller, so nothing cancels it when the caller goes away.
    GlobalScope.launch(Dispatchers.IO) {
        val folder = prepareThumbCacheFolder(context)
        // The encoded source path is the cache file name, so each source maps to one thumbnail and
        // slashes cannot create subfolders.
        val thumbPath = "$folder/${URLEncoder.encode(path, "UTF-8")}"
        val file = File(thumbPath)
        // Reuse a previously generated, non-empty thumbnail
        if (file.exists() && file.length() != 0L) {
            callback(file)
            return@launch
        }
        file.deleteOnExit()
        // An empty file is created before decoding; the length check above treats a zero-length
        // file as not yet generated, so a failed run is retried.
        file.createNewFile()
        val retriever = FFmpegMediaMetadataRetriever()
        try {
            // Any failure from here on leaves the empty cache file, so the next call decodes
            // again.
            retriever.setDataSource(path, linkedMapOf())
            val metadata = retriever.metadata
            val width = metadata.getInt("video_width")
            val height = metadata.getInt("video_height")
            var scaleWidth: Int
            var scaleHeight: Int

            // The longer side is scaled to the box and the other kept in proportion: 1920x1080
            // into 320x240 gives 320x180.
            if (width > height) {
                scaleHeight = w * height / width
                scaleWidth = w
            } else {
                // With both sizes 0 this divides by zero; the catch turns that into a null
                // callback.
                scaleWidth = h * width / height
                scaleHeight = h
            }

            // A null frame ends with a null callback, and the empty cache file stays for a later
            // retry.
            val bitmapOriginal: Bitmap? = retriever.getScaledFrameAtTime(-1, scaleWidth, scaleHeight)
            if (bitmapOriginal == null) {
                callback(null)
                return@launch
            }

            // extractThumbnail scales and centre-crops to exactly w by h, whatever the frame's
            // aspect.
            val bitmap = ThumbnailUtils.extractThumbnail(bitmapOriginal, w, h)
            FileOutputStream(file).use {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it)
            }
            bitmapOriginal.recycle()
        } catch (e: Exception) {
            e.printStackTrace()
            callback(null)
            return@launch
        } finally {
            // Runs on every way out of the try, the early returns included, so the retriever is
            // released each time.
            retriever.release()
        }
        callback(File(thumbPath))
    }
}

/**
 * The image counterpart runs on the caller's thread and returns the cached or new JPEG. It returns
 * null when the bytes do not decode. A missing source throws FileNotFoundException after the empty
 * cache file is made.
 */
fun generateThumbnail(
    context: Context,
    file: File,
    w: Int,
    h: Int
): File? {
    val path = prepareThumbCacheFolder(context)
    val thumbPath = "$path/${URLEncoder.encode(file.absolutePath, "UTF-8")}"
    val thumbFile = File(thumbPath)
    // Reuse a previously generated, non-empty thumbnail; an empty one is left by a failed run.
    if (thumbFile.exists() && thumbFile.length() != 0L) return thumbFile
    // Made empty first: if decoding throws, the zero length makes the next call try again.
    thumbFile.createNewFile()
    val opt = BitmapFactory.Options()
    // Decodes at half width and height, a quarter of the pixels, before cropping to w by h.
    opt.inSampleSize = 2
    opt.inJustDecodeBounds = false
    opt.inTempStorage = ByteArray(CONSTANTS.BUFFER_SIZE)
    FileOutputStream(thumbFile).use { fd ->
        FileInputStream(file).use { fi ->
            // Bytes that do not decode as an image give no thumbnail, and no empty cache file.
            val bitmap = BitmapFactory.decodeStream(fi, null, opt)
            if (bitmap == null) {
                thumbFile.delete()
                // Returning from inside use closes both streams first.
                return null
            }
            val bitmapNew = ThumbnailUtils.extractThumbnail(bitmap, w, h)
            bitmapNew.compress(Bitmap.CompressFormat.JPEG, 100, fd)
        }
    }
    return File(thumbPath)
}

/**
 * Images and videos share this folder, each keyed by its encoded source path, so both generators
 * agree on one file per source.
 */
fun prepareThumbCacheFolder(context: Context): String {
    val path = "${context.cacheDir.absolutePath}/IKTVClientCache"
    val dir = File(path)
    if (!dir.exists()) {
        dir.mkdirs()
    }
    return path
}

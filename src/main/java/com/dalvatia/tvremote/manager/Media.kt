package com.dalvatia.tvremote.manager

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap

/**
 * The hash field holds the file's absolute path, and ctime and mtime are both the last-modified
 * millisecond count.
 */
data class Media(
    val hash: String,
    val name: String,
    val size: Long,
    val ctime: Long,
    val mtime: Long,
    val isVideo: Boolean,
    val path: String,
    val thumb: String) {

    /**
     * Builds a fresh React Native map, so each call gives the caller its own copy with the same
     * eight keys.
     */
    fun toWriableMap(): WritableMap {
        val map = Arguments.createMap()
        map.putString("hash", hash)
        map.putString("name", name)
        map.putDouble("size", size.toDouble())
        map.putDouble("ctime", ctime.toDouble())
        map.putDouble("mtime", mtime.toDouble())
        map.putBoolean("isVideo", isVideo)
        map.putString("path", path)
        map.putString("thumb", thumb)
        return map
    }
}

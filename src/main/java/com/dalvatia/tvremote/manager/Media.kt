package com.dalvatia.tvremote.manager

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap

/**
 * The hash field holds the file's absolute path, and ctime and mtime are both the last-modified
 * millisecond count truncated to Int.
 */
data class Media(
    val hash: String,
    val name: String,
    val size: Int,
    val ctime: Int,
    val mtime: Int,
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
        map.putInt("size", size)
        map.putInt("ctime", ctime)
        map.putInt("mtime", mtime)
        map.putBoolean("isVideo", isVideo)
        map.putString("path", path)
        map.putString("thumb", thumb)
        return map
    }
}

/*
 * Holds one castable file as an immutable record, with value equality over all seven fields.
 */
package com.dalvatia.tvremote.utils

data class CastableItem(
        val hash: String,
        val name: String,
        val size: Long,
        val ctime: String,
        val mtime: String,
        val path: String,
        val isVideo: Boolean
)

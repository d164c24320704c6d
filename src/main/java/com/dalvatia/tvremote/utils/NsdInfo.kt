/*
 * Holds a discovered service's name, address and port, and metaData defaults to an empty map.
 */
package com.dalvatia.tvremote.utils

data class NsdInfo(
        val name: String,
        val ip: String,
        val port: Int,
        val metaData: Map<String, ByteArray> = emptyMap()
)

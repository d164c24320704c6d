/*
 * Records the address, port and protocol version of the current socket connection.
 */
package com.dalvatia.tvremote.helper

data class SocketSectionData(
  val ip: String,
  val port: Int,
  val version: Int
)

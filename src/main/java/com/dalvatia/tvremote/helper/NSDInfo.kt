/*
 * Holds one discovered TV service: its address, remote-control support flag and version details.
 */
package com.dalvatia.tvremote.helper

data class NSDInfo(
  val name: String,
  val ip: String,
  val port: Int,
  val isSupportRemoteControl: Boolean,
  val compatibleVersion: Int,
  val tvAppVersion: String
)

/*
 * Worker that resolves the host, reports success, and then loops until stop(). On each pass it
 * sends whatever bytes have built up as one UDP datagram, at most once every 8 milliseconds.
 * sendContent() appends from any thread under the object's lock, and the loop swaps the buffer out
 * under the same lock. Bytes queued between two sends therefore go out together.
 */
package com.solverex.tvmobile.manager

import java.io.IOException
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.util.Date

class ClientThread(private val server: String, private val port: Int, private val callback: (Boolean, Exception?) -> Unit) : Runnable {

	// Volatile: the caller's thread writes these while run() spins on another.
	@Volatile private var pendingMessage = ByteArray(0)
	@Volatile private var stopFlag = false
	private var oldTime: Long = 0

	companion object {
		/**
		 * Minimum number of milliseconds between two datagrams.
		 */
		private const val INTERVAL = 8
	}

	@Synchronized
	fun sendContent(content: ByteArray) {
		pendingMessage += content
	}

	override fun run() {
		try {
			val serverAddr: InetAddress = InetAddress.getByName(server)
			callback.invoke(true, null)
			while (!stopFlag) {
				val newTime: Long = Date().time
				val isIntervalReached = (newTime - oldTime) >= INTERVAL
				// The emptiness check reads without the lock, but the copy and reset run inside
				// it, so no append can land between them.
				if (pendingMessage.isNotEmpty() && isIntervalReached) {
					oldTime = newTime
					val message: ByteArray
					synchronized(this) {
						message = pendingMessage.copyOf()
						pendingMessage = ByteArray(0)
					}
					// Each datagram gets a new socket, and use() closes it even if send throws.
					DatagramSocket().use { socket ->
						socket.send(DatagramPacket(message, message.size, serverAddr, port))
					}
				}
			}
		} catch (e: IOException) {
			e.printStackTrace()
			callback.invoke(false, e)
		}
	}

	fun stop() {
		stopFlag = true
	}

}

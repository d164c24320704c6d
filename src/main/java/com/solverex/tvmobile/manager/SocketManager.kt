/*
 * Holds at most one ClientThread for streaming UDP sends, and also offers a one-shot datagram send
 * on the caller's thread.
 */
package com.solverex.tvmobile.manager

import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.io.IOException

class SocketManager {

	private var clientThread: ClientThread? = null

	fun connect(ip: String, port: Int, callback: (Boolean, Exception?) -> Unit) {
		// Any previous worker is stopped first, so only one thread keeps sending.
		stop()
		clientThread = ClientThread(ip, port, callback)
		Thread(clientThread).start()
	}

	fun sendData(content: ByteArray) {
		// The data is dropped silently if connect() hasn't been called or stop() has cleared the
		// worker.
		clientThread?.sendContent(content)
	}

	@Throws(IOException::class)
	fun sendData(ip: String, port: Int, content: ByteArray) {
		// This is a blocking network call, so on Android it must not run on the main thread.
		DatagramSocket().use { socket ->
			val serverAddr: InetAddress = InetAddress.getByName(ip)
			val dpWelcome = DatagramPacket(content, content.size, serverAddr, port)
			socket.send(dpWelcome)
		}
	}

	fun stop() {
		clientThread?.stop()
		clientThread = null
	}

}

/*
 * Runs on its own thread, opens a TCP connection to the TV and writes each queued string as one
 * line until the thread is interrupted. send() may be called from any thread. The callback
 * receives true once the socket connects, and false if host lookup, connecting or writing throws.
 */
package com.dalvatia.tvremote.helper

import java.io.IOException
import java.io.OutputStreamWriter
import java.io.PrintWriter
import java.net.InetAddress
import java.net.Socket
import java.net.UnknownHostException
import java.util.Queue
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * Represents the thread which connects to the TV device
 */
class ClientJob(private val server: String, private val port: Int, private val callback: (Boolean) -> Unit) : Runnable {

	private var socket: Socket? = null
	/**
	 * A concurrent queue lets other threads hand strings to run() without locking.
	 */
	private val inputQueue: Queue<String> = ConcurrentLinkedQueue()

	fun send(content: String) {
		inputQueue.add(content)
	}

	override fun run() {
		try {
			val serverAddr: InetAddress = InetAddress.getByName(server)
			socket = Socket(serverAddr, port)
			callback.invoke(true)

			// The loop never waits, so an empty poll just spins. It ends when the thread is
			// interrupted or a write throws.
			while (!Thread.currentThread().isInterrupted) {
				inputQueue.poll()?.let {
					val out = PrintWriter(OutputStreamWriter(socket!!.getOutputStream()), true)
					out.println(it)
				}
			}
			socket!!.close()
		} catch (e: UnknownHostException) {
			e.printStackTrace()
			callback.invoke(false)
		} catch (e: IOException) {
			e.printStackTrace()
			callback.invoke(false)
		}
	}
}

/*
 * Tests ClientJob running on its own thread against a local ServerSocket: its callback reports
 * whether the connection succeeded, and strings given to send reach the peer in order as
 * newline-ended lines.
 */
package com.dalvatia.tvremote.helper

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test

import java.net.InetAddress
import java.net.ServerSocket
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

class ClientJobTest {

	private val connected = LinkedBlockingQueue<Boolean>()

	private var thread: Thread? = null

	private fun start(port: Int) = ClientJob("127.0.0.1", port) { connected.add(it) }.also {
		thread = Thread(it).apply { start() }
	}

	@After
	fun stop() {
		thread?.interrupt()
	}

	@Test
	fun sendsQueuedStringsInOrderAsLines() {
		ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { server ->
			val job = start(server.localPort)
			server.accept().use { tv ->
				assertEquals(true, connected.poll(5, TimeUnit.SECONDS))
				job.send("first")
				job.send("second")
				val lines = tv.getInputStream().bufferedReader()
				assertEquals(listOf("first", "second"), listOf(lines.readLine(), lines.readLine()))
			}
		}
	}

	@Test
	fun reportsFalseWhenTheTvCannotBeReached() {
		// Opening and closing a server socket leaves a port with no listener, so the connection is
		// refused and the callback gets false.
		val port = ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { it.localPort }
		start(port)
		assertEquals(false, connected.poll(5, TimeUnit.SECONDS))
	}
}

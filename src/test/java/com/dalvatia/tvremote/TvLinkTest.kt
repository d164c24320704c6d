/*
 * Tests the module's link to the TV by reading what it sends to FakeTv, a loopback UDP socket that
 * buffers datagrams into one stream so that receive takes exactly one command's bytes. Each test
 * connects with a protocol version, calls module methods and compares what arrives with frames
 * built by bytes and v2. Other tests cover discovery events and their timing, the update notice,
 * the notice sent when MainActivity stops, and window and settings actions.
 */
package com.dalvatia.tvremote

import android.os.Looper
import android.provider.Settings
import android.view.WindowManager

import com.dalvatia.tvremote.helper.TvNotCompatibleException
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableMap

import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.time.Duration
import java.util.concurrent.atomic.AtomicInteger

/**
 * Plays the TV: a UDP socket on this machine. Datagrams are read as one stream, since commands
 * sent close together may share one.
 */
class FakeTv : AutoCloseable {
	/**
	 * Port 0 lets the system choose a free port, which connect hands to the module.
	 */
	val socket = DatagramSocket(0, InetAddress.getLoopbackAddress())
	private var stream = ByteArray(0)

	/**
	 * Blocks until size bytes are buffered, failing after 3 s without a datagram; it returns the
	 * first size bytes and keeps the rest for the next call.
	 */
	fun receive(size: Int): ByteArray {
		socket.soTimeout = 3000
		while (stream.size < size) {
			val packet = DatagramPacket(ByteArray(65536), 65536)
			socket.receive(packet)
			stream += packet.data.copyOf(packet.length)
		}
		return stream.copyOf(size).also { stream = stream.copyOfRange(size, stream.size) }
	}

	/**
	 * True only if nothing is buffered and no datagram arrives within 300 ms; a datagram longer
	 * than the 1-byte buffer still counts as received.
	 */
	fun receivesNothing(): Boolean {
		socket.soTimeout = 300
		return stream.isEmpty() && runCatching { socket.receive(DatagramPacket(ByteArray(1), 1)) }
			.exceptionOrNull() is SocketTimeoutException
	}

	override fun close() = socket.close()
}

fun bytes(vararg values: Int) = ByteArray(values.size) { values[it].toByte() }

/**
 * Builds a version 2 frame: FF FF, the type, a two-byte length whose high byte is written as 0,
 * then the text, so the text must be ASCII and under 256 chars.
 */
fun v2(type: Int, text: String) = bytes(0xFF, 0xFF, type, 0, text.length) + text.toByteArray()

class TvLinkTest : AppTest() {

	private val tv = FakeTv()

	@After
	fun closeTv() = tv.close()

	private fun connect(version: Int, port: Int = tv.socket.localPort) =
		app.promise { app.module.connect("127.0.0.1", port, version, it) }

	private fun expect(command: ByteArray) = assertArrayEquals(command, tv.receive(command.size))

	@Test
	fun discoveryReportsTvsOneAfterAnotherAndEndsAfterFiveSeconds() {
		val ended = AtomicInteger()
		app.module.discovery { ended.incrementAndGet() }
		// The app resolves one found service at a time, so the second has no resolve listener
		// until the first is resolved.
		val found = listOf("com.dalvatia.livingroom", "com.dalvatia.bedroom", "printer", "com.dalvatia.phone").map(app::found)
		assertTrue(app.nsd.getResolveListeners(found[1]).isNullOrEmpty())
		app.resolve(found[0], "10.0.0.2", 7000, "tvAppVersion" to "2.1", "cptbVersion" to "2", "spRemote" to "1")
		// Of the four services, printer lacks the shared name prefix and the last resolves to the
		// phone's own Wi-Fi address; neither is reported.
		app.resolve(found[1], "10.0.0.3", 7001)
		app.resolve(found[2], "10.0.0.4", 7002)
		app.resolve(found[3], "127.0.0.1", 7003)

		// Reported names lose their prefix; a TV that has no attributes is reported with
		// tvAppVersion old, compatibleVersion 0 and no remote control.
		val tvs = app.events.map { (name, data) -> name to (data as ReadableMap).toHashMap() }
		assertEquals(listOf(
			"FOUND_TV_INFO" to hashMapOf<String, Any?>("name" to "livingroom", "ip" to "10.0.0.2", "port" to 7000,
				"tvAppVersion" to "2.1", "compatibleVersion" to 2, "supportRemoteControl" to true),
			"FOUND_TV_INFO" to hashMapOf<String, Any?>("name" to "bedroom", "ip" to "10.0.0.3", "port" to 7001,
				"tvAppVersion" to "old", "compatibleVersion" to 0, "supportRemoteControl" to false)
		), tvs)
		// Discovery ends 5 s after it starts: at 4.9 s the callback hasn't run, and at 5 s it has
		// run once.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900))
		assertEquals(0, ended.get())
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
		assertEquals(1, ended.get())
	}

	@Test
	fun connectAcceptsVersionsZeroToTwoAndDisconnectStopsTheLink() {
		for (version in 0..2) assertEquals(true, connect(version).get())
		// join wraps a rejection, so the exception the module rejected with is its cause; version
		// 3 carries "3" as its message.
		val refused = runCatching { connect(3).join() }.exceptionOrNull()?.cause
		assertTrue(refused is TvNotCompatibleException)
		assertEquals("3", refused!!.message)
		val unknown = runCatching { app.promise { app.module.connect("no-such-tv.invalid", 7000, 2, it) }.join() }
		assertTrue(unknown.exceptionOrNull()?.cause is UnknownHostException)

		// After disconnect, commands are dropped, so even a D-pad press sends nothing.
		connect(2)
		app.module.disconnect()
		app.module.pressDpad(19)
		assertTrue(tv.receivesNothing())
	}

	@Test
	fun commandsGoToTheTvInTheConnectedVersion() {
		connect(2)
		val server = "http://127.0.0.1:2104"
		// Each call is paired with the exact frame the TV must get next. expect reads just that
		// many bytes, so a frame of the wrong length also breaks the comparisons after it; a pet
		// video map without path sends nothing.
		val commands = listOf<Pair<() -> Unit, ByteArray>>(
			{ app.module.pressDpad(19) } to bytes(0xFF, 0xFF, 0x04, 0, 1, 19),
			{ app.module.sendMouse(2000) } to bytes(0xFF, 0xFF, 0x0D, 0, 1, 30),
			{ app.module.sendText("hi") } to v2(0x06, "hi"),
			{ app.module.requestCast("/v.mp4", true) } to v2(0x03, "/v.mp4"),
			{ app.module.requestCast("/i.png", false) } to v2(0x01, "/i.png"),
			{ app.module.sendAlarm("07:30") } to v2(0x08, "07:30"),
			{ app.module.enableBedTime(true) } to v2(0x08, "0/1"),
			{ app.module.changeTVName("den") } to v2(0x0E, "den"),
			{ app.module.sendLink("http://a") } to v2(0x0B, "0 http://a"),
			{ app.module.removeFavoriteLink("http://a") } to v2(0x0B, "2 http://a"),
			{ app.module.enableParentMode(true) } to v2(0x0C, "po 1"),
			{ app.module.lockApp("tv.app") } to v2(0x0C, "ad tv.app"),
			{ app.module.unlockApp("tv.app") } to v2(0x0C, "rm tv.app"),
			{ app.module.appLockPassword("1234") } to v2(0x0C, "pw 1234"),
			{ app.module.openTVUsageAccessSetting() } to v2(0x0C, "os os"),
			{ app.module.sendPetVideo(Arguments.createMap()) } to ByteArray(0),
			{ app.module.sendPetVideo(Arguments.createMap().apply { putString("path", "/pet.mp4") }) } to v2(0x0A, "/pet.mp4"),
			{ app.module.getServerTime() } to v2(0x09, "tm $server/time/"),
			{ app.module.getParentModeInfo() } to v2(0x09, "pm $server/pmInfo"),
			{ app.module.getFavoriteLinks() } to v2(0x09, "fv $server/flinks"),
			{ app.module.getBedTimeInfo() } to v2(0x09, "bt $server/btInfo"),
			{ app.module.getTVApps { } } to v2(0x0C, "ls $server/listapp")
		)
		for ((call, command) in commands) {
			call()
			expect(command)
		}
		// Reconnecting in version 1 switches the format: type byte, four-byte length, then text,
		// with no FF FF.
		connect(1)
		app.module.sendText("hi")
		expect(bytes(0x06, 0, 0, 0, 2, 'h'.code, 'i'.code))
		// Nothing else was sent, so no command went out twice or late.
		assertTrue(tv.receivesNothing())
	}

	@Test
	fun openUpdateSendsOneDatagramToTheGivenAddressInTheSessionVersion() {
		FakeTv().use { updater ->
			app.module.openUpdate("127.0.0.1", updater.socket.localPort)
			// Before any session, openUpdate sends nothing; once connected, it sends one 6-byte
			// frame of type 0x0F to the given address only, and nothing to the TV.
			assertTrue(updater.receivesNothing())
			connect(2)
			app.module.openUpdate("127.0.0.1", updater.socket.localPort)
			assertArrayEquals(bytes(0xFF, 0xFF, 0x0F, 0, 1, 0), updater.receive(6))
			assertTrue(updater.receivesNothing() && tv.receivesNothing())
		}
	}

	@Test
	fun goingToTheBackgroundSendsTheVideoNotice() {
		connect(2)
		// Stopping MainActivity broadcasts the background intent; idling the main looper lets it
		// reach the module, which then sends a type 7 frame with value 1.
		app.main.pause().stop()
		shadowOf(Looper.getMainLooper()).idle()
		expect(bytes(0xFF, 0xFF, 0x07, 0, 1, 1))
	}

	@Test
	fun keepAwakeAndSettingsActOnTheCurrentActivity() {
		// Reads only the keep-screen-on bit of the current activity's window flags.
		val flags = { app.main.get().window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON }
		app.module.keepAwake()
		assertEquals(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, flags())
		app.module.releaseAwake()
		assertEquals(0, flags())
		app.module.openSettings()
		assertEquals(Settings.ACTION_SETTINGS, shadowOf(app.main.get()).nextStartedActivity.action)
		// openSettings starts exactly one activity, the system settings screen.
		assertNull(shadowOf(app.main.get()).nextStartedActivity)
	}
}

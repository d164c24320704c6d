package com.dalvatia.tvremote

import android.os.Looper

import com.facebook.react.bridge.ReadableMap

import org.junit.Test
import org.robolectric.Shadows.shadowOf

import java.time.Duration

/**
 * The README's start: launches the app, takes TVSurfModule from MainActivity's React context and
 * does what the JS screens do first. One TV (on this machine) answers the discovery.
 */
class StartExample : AppTest() {

	@Test
	fun start() {
		val module = app.module
		println("module: ${module.getName()}")
		println("constants: ${module.getConstants()}")
		println("getServerPath: ${app.promise { module.getServerPath(it) }.get()}")

		// discovery also starts the HTTP server; the callback prints when discovery ends, five
		// seconds later.
		module.discovery { println("discovery ended") }
		val tv = app.found("com.dalvatia.livingroom")
		app.resolve(tv, "127.0.0.2", 7000, "tvAppVersion" to "2.0", "cptbVersion" to "2", "spRemote" to "1")
		// This only prints the queued events, FOUND_TV_INFO among them, and leaves the queue
		// unchanged.
		app.events.forEach { (name, data) -> println("$name: ${(data as ReadableMap).toHashMap()}") }
		// Five seconds of looper time let discovery end and print.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))

		val media = app.promise { module.getMediaContent("", 0, 0, it) }.get()
		println("getMediaContent: ${(media as ReadableMap).toHashMap()}")
	}
}

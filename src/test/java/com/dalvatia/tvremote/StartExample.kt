package com.dalvatia.tvremote

import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import android.os.Looper

import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

import java.net.InetAddress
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

		module.discovery { println("discovery ended") }
		val nsd = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NsdManager::class.java))
		val tv = NsdServiceInfo().apply { serviceName = "com.dalvatia.livingroom"; serviceType = "_nsd._tcp." }
		nsd.getDiscoveryListeners("_nsd._tcp.")!!.forEach { it.onServiceFound(tv) }
		nsd.getResolveListeners(tv)!!.forEach {
			it.onServiceResolved(NsdServiceInfo().apply {
				serviceName = tv.serviceName
				host = InetAddress.getByName("127.0.0.2")
				port = 7000
				setAttribute("tvAppVersion", "2.0")
				setAttribute("cptbVersion", "2")
				setAttribute("spRemote", "1")
			})
		}
		app.events.forEach { (name, data) -> println("$name: ${(data as com.facebook.react.bridge.ReadableMap).toHashMap()}") }
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))

		val media = app.promise { module.getMediaContent("", 0, 0, it) }.get()
		println("getMediaContent: ${(media as com.facebook.react.bridge.ReadableMap).toHashMap()}")
	}
}

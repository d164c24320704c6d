package com.dalvatia.tvremote

import android.content.Intent
import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import android.net.wifi.WifiManager
import android.os.Looper

import com.dalvatia.tvremote.helper.HelperModule
import com.facebook.react.bridge.Promise
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter
import com.koushikdutta.async.AsyncServer

import org.junit.After
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowNsdManager
import org.robolectric.shadows.ShadowWifiInfo

import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.URL
import java.time.Duration
import java.util.concurrent.CompletableFuture
import java.util.concurrent.LinkedBlockingQueue

/**
 * Starts the app as the launcher does (SplashActivity, then the MainActivity it opens) on a Wi-Fi
 * address of 127.0.0.1, and plays its JS side: TVSurfModule from the React context, the events
 * that it emits, promises.
 */
class RunningApp {
	val splash: ActivityController<SplashActivity> = Robolectric.buildActivity(SplashActivity::class.java)
	val main: ActivityController<MainActivity>
	val opened: Intent
	val module: HelperModule
	val events = LinkedBlockingQueue<Pair<String, Any?>>()
	val nsd: ShadowNsdManager = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NsdManager::class.java))

	init {
		val wifiInfo = ShadowWifiInfo.newInstance()
		shadowOf(wifiInfo).setInetAddress(InetAddress.getLoopbackAddress())
		val wifi = RuntimeEnvironment.getApplication().getSystemService(WifiManager::class.java)
		shadowOf(wifi).setConnectionInfo(wifiInfo)
		splash.setup()
		// A second of main-looper time lets the splash start MainActivity, even when the start is
		// posted with a delay.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
		opened = shadowOf(splash.get()).nextStartedActivity
		// Built from the intent the splash sent, so MainActivity gets the same extras as on a real
		// launch.
		main = Robolectric.buildActivity(MainActivity::class.java, opened).setup()
		val reactContext = main.get().reactContext
		// Every event the module emits to JS is queued here in order, with its data.
		reactContext.jsEventListeners.add(RCTDeviceEventEmitter { name, data -> events.add(name to data) })
		// The module is found under its JS name, TVSurfModule, not its class name.
		module = reactContext.getNativeModule("TVSurfModule") as HelperModule
	}

	/**
	 * Runs the main looper until [value] gives non-null, for at most 10 s.
	 */
	fun <T> await(value: () -> T?): T {
		val end = System.currentTimeMillis() + 10_000
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle()
			value()?.let { return it }
			Thread.sleep(5)
		}
		throw AssertionError("timed out")
	}

	/**
	 * Plays the network: a service that the app's discovery finds.
	 */
	fun found(name: String) = NsdServiceInfo().apply {
		serviceName = name
		serviceType = "_nsd._tcp."
		// single throws unless exactly one discovery listener is active for the type, and !!
		// throws when discovery was never started.
		nsd.getDiscoveryListeners(serviceType)!!.single().onServiceFound(this)
	}

	/**
	 * Plays the network: resolves a found service, which the app asked to resolve.
	 */
	fun resolve(found: NsdServiceInfo, ip: String, port: Int, vararg attributes: Pair<String, String>) {
		// The most recently added resolve listener for the service gets the answer; !! throws if
		// the app never asked to resolve it.
		nsd.getResolveListeners(found)!!.last().onServiceResolved(NsdServiceInfo().apply {
			serviceName = found.serviceName
			host = InetAddress.getByName(ip)
			this.port = port
			attributes.forEach { setAttribute(it.first, it.second) }
		})
	}

	/**
	 * The data of the next event named [name]; other events are passed over.
	 */
	fun event(name: String): Any? = await { events.poll()?.takeIf { it.first == name } }.second

	/**
	 * Calls a module method as JS does with a promise, and waits until it settles.
	 */
	fun promise(call: (Promise) -> Unit): CompletableFuture<Any?> {
		val result = CompletableFuture<Any?>()
		call(object : Promise {
			override fun resolve(value: Any?) {
				result.complete(value)
			}

			override fun reject(throwable: Throwable) {
				result.completeExceptionally(throwable)
			}
		})
		// The looper keeps running while waiting, since the module may settle from a posted
		// callback; a rejection stays in the returned future.
		return await { result.takeIf { it.isDone } }
	}

	/**
	 * Plays the TV calling the module's HTTP server (started by discovery, as the app does):
	 * gives the status and the body.
	 */
	fun request(path: String, body: ByteArray? = null, contentType: String? = null): Pair<Int, ByteArray> {
		val connection = URL("http://127.0.0.1:2104$path").openConnection() as HttpURLConnection
		connection.readTimeout = 10_000
		if (body != null) {
			connection.doOutput = true
			connection.setRequestProperty("Content-Type", contentType)
			connection.outputStream.use { it.write(body) }
		}
		val status = connection.responseCode
		// HttpURLConnection gives a 4xx or 5xx body only through errorStream, which may be null;
		// an absent body becomes empty bytes.
		return status to ((if (status < 400) connection.inputStream else connection.errorStream)?.use { it.readBytes() } ?: ByteArray(0))
	}
}

/**
 * Tests that start the app: each gets it in [app]; its link to the TV and its HTTP server (on a
 * fixed port, in a static AsyncServer) are stopped after each.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
	/**
	 * Made on first use; stopApp uses it too, so a test that never touched it still starts the app
	 * there.
	 */
	val app by lazy { RunningApp() }

	@After
	fun stopApp() {
		// Port 2104 is fixed and AsyncServer's default is shared, so both are stopped before the
		// next test binds again.
		app.module.disconnect()
		AsyncServer.getDefault().stop()
	}
}

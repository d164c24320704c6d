/*
 * Tests the app's NsdManager wrapper against Robolectric's shadow of the system NsdManager:
 * register must publish the name, port and attributes, with null attributes giving none, and
 * unregister must remove the service.
 */
package com.dalvatia.tvremote.manager

import com.dalvatia.tvremote.listener.RegistrationListener

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NsdManagerTest {

	private val context = RuntimeEnvironment.getApplication()
	private val system = shadowOf(context.getSystemService(android.net.nsd.NsdManager::class.java))

	@Test
	fun registersTheServiceWithItsAttributesUntilUnregistered() {
		val manager = NsdManager(context)
		val tv = RegistrationListener()
		val bare = RegistrationListener()
		manager.register("com.dalvatia.den", "_nsd._tcp.", mapOf("spRemote" to "1"), 7000, tv)
		manager.register("com.dalvatia.attic", "_nsd._tcp.", null, 7001, bare)

		val info = system.getRegisteredServiceInfo(tv)!!
		assertEquals("com.dalvatia.den", info.serviceName)
		assertEquals(7000, info.port)
		assertEquals("1", String(info.attributes.getValue("spRemote")))
		assertTrue(system.getRegisteredServiceInfo(bare)!!.attributes.isEmpty())

		manager.unregister(tv)
		// A second unregister of the same listener must not throw, and the service stays
		// unregistered.
		manager.unregister(tv)
		assertNull(system.getRegisteredServiceInfo(tv))
	}
}

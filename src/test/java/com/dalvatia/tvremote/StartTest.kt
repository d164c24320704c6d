/*
 * Checks start-up: the splash screen finishes after opening MainActivity, whose React context
 * holds the module, and the module's constants and server path.
 */
package com.dalvatia.tvremote

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class StartTest : AppTest() {

	@Test
	fun splashOpensMainActivityWhoseReactContextHoldsTheModule() {
		assertTrue(app.splash.get().isFinishing)
		assertEquals(MainActivity::class.java.name, app.opened.component!!.className)
		assertEquals("TVSurfModule", app.module.getName())
	}

	@Test
	fun moduleGivesItsConstantsAndServerPath() {
		val events = listOf(
			"GET_BED_TIME_INFO_COMPLETED", "GET_FAVORITE_LINKS_COMPLETED", "TV_APPS_INFO_COMPLETED",
			"GET_PARENT_MODE_INFO_COMPLETED", "PET_VIDEO_SYNC_COMPLETED", "FOUND_TV_INFO", "SERVER_TIME_CALLBACK"
		)
		val dpad = mapOf(
			"TOP" to 19, "BOTTOM" to 20, "LEFT" to 21, "RIGHT" to 22, "CENTER" to 23, "VOLUME_UP" to 24,
			"VOLUME_DOWN" to 25, "POWER" to 26, "BACK" to 4, "HOME" to 3
		)
		// Each event name maps to itself, and each DPAD_BUTTON_ name maps to its Android key code;
		// the path uses the loopback Wi-Fi address from RunningApp and port 2104.
		assertEquals(events.associateWith { it } + dpad.mapKeys { "DPAD_BUTTON_" + it.key }, app.module.getConstants())
		assertEquals("http://127.0.0.1:2104", app.promise { app.module.getServerPath(it) }.get())
	}
}

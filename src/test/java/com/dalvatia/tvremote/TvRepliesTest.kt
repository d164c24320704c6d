/*
 * Tests the HTTP routes that the TV answers on: each request to the server on port 2104 must get
 * 200 and become a named event for the JS side, which app.event reads back. Discovery starts the
 * server before each test.
 */
package com.dalvatia.tvremote

import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableArray

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test

class TvRepliesTest : AppTest() {

	@Before
	fun startServer() = app.module.discovery { }

	private fun post(path: String, json: String) =
		assertEquals(200, app.request(path, json.toByteArray(), "application/json").first)

	@Test
	fun repliesBecomeEventsForJs() {
		assertEquals(200, app.request("/time/22:12").first)
		assertEquals("22:12", app.event("SERVER_TIME_CALLBACK"))

		// A JSON object posted as application/json becomes a map whose values keep their JSON
		// types, booleans included.
		post("/pmInfo", """{"enable": true, "password": "1234", "ready": false}""")
		assertEquals(hashMapOf("enable" to true, "password" to "1234", "ready" to false),
			(app.event("GET_PARENT_MODE_INFO_COMPLETED") as ReadableMap).toHashMap())

		// The favorite links are read as a JSON array even when sent as text/plain.
		assertEquals(200, app.request("/flinks", """["http://a", "http://b"]""".toByteArray(), "text/plain").first)
		assertEquals(listOf("http://a", "http://b"), (app.event("GET_FAVORITE_LINKS_COMPLETED") as WritableArray).toArrayList())

		post("/btInfo", """{"enable": "1", "profile1": "22:00", "profile2": "23:00", "profile3": "21:30"}""")
		assertEquals(hashMapOf("enable" to "1", "profile1" to "22:00", "profile2" to "23:00", "profile3" to "21:30"),
			(app.event("GET_BED_TIME_INFO_COMPLETED") as ReadableMap).toHashMap())

		// /pet carries no data, and its event's data is null.
		assertEquals(200, app.request("/pet").first)
		assertEquals(null, app.event("PET_VIDEO_SYNC_COMPLETED"))
	}

	@Test
	fun appListSavesTheIconsThatAreThenServed() {
		val icon = ByteArray(300) { it.toByte() }
		val boundary = "tv-boundary"
		// A multipart body like the TV's: an icon part named by its filename, and a data part
		// whose app list JSON is passed on as a string.
		val body = ("--$boundary\r\nContent-Disposition: form-data; name=\"icon\"; filename=\"GRID_ITEM_PKG_Video\"\r\n" +
			"Content-Type: application/octet-stream\r\n\r\n").toByteArray() + icon +
			("\r\n--$boundary\r\nContent-Disposition: form-data; name=\"data\"\r\n\r\n[{\"id\":\"video\"}]\r\n" +
				"--$boundary--\r\n").toByteArray()
		assertEquals(200, app.request("/listapp", body, "multipart/form-data; boundary=$boundary").first)
		assertEquals("""[{"id":"video"}]""", app.event("TV_APPS_INFO_COMPLETED"))
		// The saved icon is served back byte for byte under /tvappicon plus its filename; an
		// unknown name gives 404.
		assertArrayEquals(icon, app.request("/tvappicon/GRID_ITEM_PKG_Video").second)
		assertEquals(404, app.request("/tvappicon/GRID_ITEM_PKG_Unknown").first)
	}
}

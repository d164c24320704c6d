/*
 * Tests CommandBuilder's frame formats. builder gives CommandBuilderV1 for versions 0 and 1 and
 * CommandBuilderV2 for 2, and rejects 3 with TvNotCompatibleException; build gives null unless
 * both a type and a content are set.
 */
package com.dalvatia.tvremote.helper

import com.dalvatia.tvremote.bytes

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class CommandBuilderTest {

	private fun v1() = CommandBuilder.builder(1)
	private fun v2() = CommandBuilder.builder(2)

	@Test
	fun builderPicksTheFormatByVersion() {
		assertTrue(CommandBuilder.builder(0) is CommandBuilderV1)
		assertTrue(v1() is CommandBuilderV1)
		assertTrue(v2() is CommandBuilderV2)
		val error = runCatching { CommandBuilder.builder(3) }.exceptionOrNull()
		assertTrue(error is TvNotCompatibleException)
		assertEquals("3", error!!.message)
	}

	@Test
	fun v1FramesIntsAsByteOrTextAndStringsWithFourByteLength() {
		// In v1, 128 fits one byte and goes as length 1 plus the byte, while 2000 goes as its
		// decimal text with length 4.
		assertArrayEquals(bytes(4, 1, 128), v1().withType(4).withIntegerContent(128).build())
		assertArrayEquals(bytes(4, 4) + "2000".toByteArray(), v1().withType(4).withIntegerContent(2000).build())
		val text = "x".repeat(300)
		// A 300-char string gets a four-byte length, 0 0 1 0x2C being 300, and the content set
		// last wins over an integer set before it.
		assertArrayEquals(bytes(6, 0, 0, 1, 0x2C) + text.toByteArray(), v1().withType(6).withStringContent(text).build())
		assertArrayEquals(bytes(6, 0, 0, 0, 1, 'a'.code), v1().withType(6).withIntegerContent(5).withStringContent("a").build())
		assertNull(v1().withIntegerContent(5).build())
		assertNull(v1().withType(4).build())
	}

	@Test
	fun v2SqueezesIntsIntoOneByteAndFramesStringsWithTwoByteLength() {
		fun int(value: Int) = v2().withType(4).withIntegerContent(value).build()
		// v2 puts every integer in one byte: 128 stays 128, 5000 gives 50, 1991 gives 21, 1000
		// gives 10, and 1990 gives the low byte of 1000.
		assertArrayEquals(bytes(0xFF, 0xFF, 4, 0, 1, 128), int(128))
		assertArrayEquals(bytes(0xFF, 0xFF, 4, 0, 1, 50), int(5000))
		assertArrayEquals(bytes(0xFF, 0xFF, 4, 0, 1, 21), int(1991))
		assertArrayEquals(bytes(0xFF, 0xFF, 4, 0, 1, 1000 and 0xFF), int(1990))
		assertArrayEquals(bytes(0xFF, 0xFF, 4, 0, 1, 10), int(1000))
		val text = "x".repeat(300)
		// Strings get a two-byte length after FF FF, 1 0x2C for 300, and an integer set last
		// replaces a string.
		assertArrayEquals(bytes(0xFF, 0xFF, 6, 1, 0x2C) + text.toByteArray(), v2().withType(6).withStringContent(text).build())
		assertArrayEquals(bytes(0xFF, 0xFF, 6, 0, 1, 5), v2().withType(6).withStringContent("a").withIntegerContent(5).build())
		assertNull(v2().withIntegerContent(5).build())
		assertNull(v2().withType(4).build())
	}
}

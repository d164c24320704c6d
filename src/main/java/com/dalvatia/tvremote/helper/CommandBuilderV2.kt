/*
 * Encodes messages as a fixed two-byte 0xFF prefix, the type byte, a two-byte length and the
 * content. withIntegerContent() squeezes the integer into one byte, and build() prefers integer
 * content over string content.
 */
package com.dalvatia.tvremote.helper

/**
 * Handy builder for building messages to be sent to the TV for the version V2
 */
class CommandBuilderV2 : CommandBuilder() {

	companion object {
		private val prefix = byteArrayOf(0xFF.toByte(), 0xFF.toByte())
	}

	private var type: Byte? = null
	private var intContent: Byte? = null
	private var stringContent: ByteArray? = null

	override fun withType(type: Byte): CommandBuilder {
		this.type = type
		return this
	}

	override fun withIntegerContent(content: Int): CommandBuilder {
		// Values above 128 are remapped to fit a byte: 5000 gives 50, 2000 gives 2000 - 1970 = 30,
		// and 1000 gives 1000 - 990 = 10. toByte() keeps only the low 8 bits.
		if (content > 128) {
			when {
				content == 5000 -> {
					intContent = (content / 100).toByte()
				}
				content - 1990 > 0 -> {
					intContent = (content - 1970).toByte()
				}
				else -> {
					intContent = (content - 990).toByte()
				}
			}
		} else {
			intContent = content.toByte()
		}
		return this
	}

	override fun withStringContent(content: String): CommandBuilder {
		stringContent = content.toByteArray()
		return this
	}

	override fun build(): ByteArray? {
		if (type == null || (intContent == null && stringContent == null)) {
			return null
		}

		val result: ByteArray?
		if (intContent != null) {
			// The integer path always declares a length of 1, giving FF FF, type, 0, 1, value.
			val content = byteArrayOf(type!!, 0.toByte(), 1.toByte(), intContent!!)
			result = prefix + content
		} else {
			// The length is split into a high and a low byte, so 300 bytes gives 0x01 then 0x2C.
			val contentSize = stringContent!!.size shr 8 and 0xFF
			val contentLen = stringContent!!.size and 0xFF
			val content = byteArrayOf(type!!, contentSize.toByte(), contentLen.toByte())
			result = prefix + content + stringContent!!
		}

		return result
	}
}

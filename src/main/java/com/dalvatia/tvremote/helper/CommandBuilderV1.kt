/*
 * Encodes a message as the type byte, then a length, then the content. When both contents are set,
 * string content wins. build() returns null if the type is missing or if neither content is set.
 */
package com.dalvatia.tvremote.helper

import com.dalvatia.tvremote.utils.bytes

class CommandBuilderV1 : CommandBuilder() {

	private var type: Byte? = null
	private var intPureContent: Int? = null
	private var stringContent: ByteArray? = null

	override fun withType(type: Byte): CommandBuilder {
		this.type = type
		return this
	}

	override fun withIntegerContent(content: Int): CommandBuilder {
		intPureContent = content
		return this
	}

	override fun withStringContent(content: String): CommandBuilder {
		stringContent = content.toByteArray()
		return this
	}

	override fun build(): ByteArray? {
		if (type == null || (intPureContent == null && stringContent == null)) {
			return null
		}

		var result = byteArrayOf(type!!)

		if (stringContent != null) {
			// The length encoding here comes from the bytes() extension, unlike the single length
			// byte used on the integer path.
			result += stringContent!!.size.bytes()
			result += stringContent!!
		} else {
			// Integers above 128 are sent as decimal text: 200 becomes length 3 followed by the
			// bytes of "200". Smaller values are sent as length 1 and a single byte.
			if (intPureContent!! > 128) {
				val intToString = intPureContent.toString()
				result += intToString.length.toByte()
				result += intToString.toByteArray()
			} else {
				result += 1.toByte()
				result += intPureContent!!.toByte()
			}
		}
		return result
	}
}

/*
 * Base for fluent builders that turn a type byte plus integer or string content into a byte
 * message. builder() returns the V1 encoder for versions 0 and 1 and the V2 encoder for 2, and
 * throws TvNotCompatibleException for any other version.
 */
package com.dalvatia.tvremote.helper

/**
 * Handy builder for building messages to be sent to the TV
 */
abstract class CommandBuilder {

	companion object {
		@Throws(TvNotCompatibleException::class)
		@JvmStatic
		fun builder(tvVersion: Int): CommandBuilder {
			return when (tvVersion) {
				0, 1 -> CommandBuilderV1()
				2 -> CommandBuilderV2()
				else -> throw TvNotCompatibleException(tvVersion.toString())
			}
		}
	}

	abstract fun withType(type: Byte): CommandBuilder
	abstract fun withIntegerContent(content: Int): CommandBuilder
	abstract fun withStringContent(content: String): CommandBuilder
	abstract fun build(): ByteArray?
}

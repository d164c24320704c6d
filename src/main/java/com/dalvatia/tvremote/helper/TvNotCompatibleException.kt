/*
 * Signals an unsupported protocol version, with that version number as the message.
 */
package com.dalvatia.tvremote.helper

class TvNotCompatibleException(message: String) : Exception(message) {
}

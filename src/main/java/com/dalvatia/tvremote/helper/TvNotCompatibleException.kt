package com.dalvatia.tvremote.helper

/**
 * The message is not passed to Exception, so getMessage() stays null.
 */
class TvNotCompatibleException(message: String) : Exception() {
}

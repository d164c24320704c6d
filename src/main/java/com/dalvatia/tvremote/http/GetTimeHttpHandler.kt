/*
 * Takes a time string from the path after /time/ and passes it to the JavaScript side as a
 * SERVER_TIME_CALLBACK device event, then answers 200 with an empty body.
 */
package com.dalvatia.tvremote.http

import com.facebook.react.modules.core.DeviceEventManagerModule
import com.koushikdutta.async.http.server.AsyncHttpServerRequest
import com.koushikdutta.async.http.server.AsyncHttpServerResponse
import com.koushikdutta.async.http.server.HttpServerRequestCallback

/**
 * /time/22:12
 */
class GetTimeHttpHandler(private val emitter: DeviceEventManagerModule.RCTDeviceEventEmitter) : HttpServerRequestCallback {
    override fun onRequest(
        request: AsyncHttpServerRequest?,
        response: AsyncHttpServerResponse?
    ) {
        if (request == null || response == null) {
            return
        }
        // For /time/22:12 the emitted value is 22:12; the value is neither parsed nor checked
        // here.
        val filename = request.path.replace("/time/", "")
        // call js to update time
        emitter.emit("SERVER_TIME_CALLBACK", filename)
        // The reply carries no data, so the caller only learns that the request arrived.
        response.code(200)
        response.send("")
    }
}

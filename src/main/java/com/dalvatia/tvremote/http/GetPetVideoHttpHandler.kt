/*
 * Answers GET /pet with an empty 200 after emitting PET_VIDEO_SYNC_COMPLETED with no payload.
 */
package com.dalvatia.tvremote.http

import com.facebook.react.modules.core.DeviceEventManagerModule
import com.koushikdutta.async.http.server.AsyncHttpServerRequest
import com.koushikdutta.async.http.server.AsyncHttpServerResponse
import com.koushikdutta.async.http.server.HttpServerRequestCallback

class GetPetVideoHttpHandler(private val emitter: DeviceEventManagerModule.RCTDeviceEventEmitter) :
    HttpServerRequestCallback {
    override fun onRequest(request: AsyncHttpServerRequest?, response: AsyncHttpServerResponse?) {
        if (request == null || response == null) return

        // The event is emitted directly on the server's thread, without the main-thread post used
        // by the other handlers.
        emitter.emit("PET_VIDEO_SYNC_COMPLETED", null)

        //response to client
        response.code(200)
        response.send("")
    }
}

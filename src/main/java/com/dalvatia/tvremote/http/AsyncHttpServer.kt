/*
 * Runs an HTTP server on a fixed port and maps GET and POST paths to their handler objects before
 * it starts listening. The isRunning flag makes a second start call return early, so routes are
 * only registered once per run. accessPoint builds the base URL that the thumbnail handler
 * receives. stop shuts down the route server and then the library's shared default reactor.
 */
package com.dalvatia.tvremote.http

import android.content.Context
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.koushikdutta.async.AsyncServer
import com.dalvatia.tvremote.utils.getIpAddress

class AsyncHttpServer(private val context: Context) {

    companion object {
        private const val PORT = 2104
    }

    private var isRunning = false
    private val server by lazy { com.koushikdutta.async.http.server.AsyncHttpServer() }
    private var ipAddress: String? = null

    fun start(emitter: DeviceEventManagerModule.RCTDeviceEventEmitter) {
        if (isRunning) return

        server.get("/v/.*", ViewFileHttpHandler())
        // accessPoint is read here, so the device IP is looked up and cached when the server first
        // starts.
        server.get("/t/.*", ThumbFileHttpHandler(context, accessPoint))
        server.get("/time/.*", GetTimeHttpHandler(emitter))
        server.get("/pet", GetPetVideoHttpHandler(emitter))
        server.get("/tvappicon/.*", GetTVAppIconHttpHandler(context))
        server.post("/pmInfo", GetParentModeInfoHttpHandler(emitter))
        server.post("/listapp", GetAppsInfoHttpHandler(context, emitter))
        server.post("/flinks", GetFavoriteLinksHttpHandler(emitter))
        server.post("/btInfo", GetBedTimeInfoHttpHandler(emitter))
        server.listen(PORT)
        isRunning = true
    }

    fun stop() {
        server.stop()
        // AsyncServer.getDefault() is the shared default instance, so this stops the shared
        // reactor as well as this route server.
        AsyncServer.getDefault().stop()
        isRunning = false
    }

    val accessPoint: String get() {
        if(ipAddress == null)
            ipAddress = context.getIpAddress()
        return "http://$ipAddress:$PORT"
    }
}

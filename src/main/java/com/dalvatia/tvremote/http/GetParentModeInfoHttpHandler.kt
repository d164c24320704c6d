/*
 * Reads a JSON POST body into a map with boolean enable and ready and a string password. The map
 * is emitted as GET_PARENT_MODE_INFO_COMPLETED on the main thread. Any error is printed and skips
 * the event. The client always gets an empty 200.
 */
package com.dalvatia.tvremote.http

import android.os.Handler
import android.os.Looper
import com.facebook.react.bridge.Arguments
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.koushikdutta.async.http.body.JSONObjectBody
import com.koushikdutta.async.http.server.AsyncHttpServerRequest
import com.koushikdutta.async.http.server.AsyncHttpServerResponse
import com.koushikdutta.async.http.server.HttpServerRequestCallback

class GetParentModeInfoHttpHandler(private val emitter: DeviceEventManagerModule.RCTDeviceEventEmitter) :
    HttpServerRequestCallback {
    override fun onRequest(request: AsyncHttpServerRequest?, response: AsyncHttpServerResponse?) {
        if (request == null || response == null) return
        try {
            val json = (request.body as JSONObjectBody).get()

            val infoMap = Arguments.createMap()
            if (json.has("enable"))
                // getBoolean accepts true or the strings "true"/"false" and throws JSONException
                // for other values, which cancels the emit.
                infoMap.putBoolean("enable", json.getBoolean("enable"))
            if (json.has("password"))
                infoMap.putString("password", json.getString("password"))
            if (json.has("ready"))
                infoMap.putBoolean("ready", json.getBoolean("ready"))

            // Post to main thread
            Handler(Looper.getMainLooper()).post {
                emitter.emit("GET_PARENT_MODE_INFO_COMPLETED", infoMap)
            }

        } catch (e: Exception) {
            e.printStackTrace()

        }
        //response to client
        response.code(200)
        response.send("")
    }
}

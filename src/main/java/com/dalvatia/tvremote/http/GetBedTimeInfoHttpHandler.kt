/*
 * Reads a JSON POST body and copies each present key (enable, profile1, profile2, profile3) into a
 * React Native map as a string. The map is emitted as GET_BED_TIME_INFO_COMPLETED on the main
 * thread. Parse or cast errors are printed, and no event is sent for them. The client gets an
 * empty 200 either way.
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

class GetBedTimeInfoHttpHandler(private val emitter: DeviceEventManagerModule.RCTDeviceEventEmitter) :
    HttpServerRequestCallback {
    override fun onRequest(request: AsyncHttpServerRequest?, response: AsyncHttpServerResponse?) {
        if (request == null || response == null) return
        try {
            val json = (request.body as JSONObjectBody).get()

            val infoMap = Arguments.createMap()
            if (json.has("enable"))
                // org.json getString turns non-string values into text, so enable=true becomes
                // "true".
                infoMap.putString("enable", json.getString("enable"))
            if (json.has("profile1"))
                infoMap.putString("profile1", json.getString("profile1"))
            if (json.has("profile2"))
                infoMap.putString("profile2", json.getString("profile2"))
            if (json.has("profile3"))
                infoMap.putString("profile3", json.getString("profile3"))

            // Post to main thread
            Handler(Looper.getMainLooper()).post {
                emitter.emit("GET_BED_TIME_INFO_COMPLETED", infoMap)
            }

        } catch (e: Exception) {
            // After a failure, execution falls through to the 200 response below.
            e.printStackTrace()

        }
        //response to client
        response.code(200)
        response.send("")
    }
}

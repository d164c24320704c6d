/*
 * Parses the plain-text body as a JSON array of strings and emits it as
 * GET_FAVORITE_LINKS_COMPLETED on the main thread. A bad body is printed and skipped. The client
 * still gets an empty 200.
 */
package com.dalvatia.tvremote.http

import android.os.Handler
import android.os.Looper
import com.facebook.react.bridge.Arguments
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.koushikdutta.async.http.body.StringBody
import com.koushikdutta.async.http.server.AsyncHttpServerRequest
import com.koushikdutta.async.http.server.AsyncHttpServerResponse
import com.koushikdutta.async.http.server.HttpServerRequestCallback
import org.json.JSONArray

class GetFavoriteLinksHttpHandler(private val emitter: DeviceEventManagerModule.RCTDeviceEventEmitter) :
    HttpServerRequestCallback {
    override fun onRequest(request: AsyncHttpServerRequest?, response: AsyncHttpServerResponse?) {
        if (request == null || response == null) return
        try {
            // The cast needs the body to be parsed as plain text; otherwise the catch below
            // handles it.
            val bodyText = (request.body as StringBody).get()
            val jsonArray = JSONArray(bodyText)
            val linkArray = Arguments.createArray()
            // An empty array "[]" emits an empty list; getString turns numeric entries into text.
            for (i in 0 until jsonArray.length())
                linkArray.pushString(jsonArray.getString(i))

            // Post to main thread
            Handler(Looper.getMainLooper()).post {
                emitter.emit("GET_FAVORITE_LINKS_COMPLETED", linkArray)
            }

        } catch (e: Exception) {
            e.printStackTrace()

        }
        //response to client
        response.code(200)
        response.send("")
    }
}

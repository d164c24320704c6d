package com.dalvatia.tvremote.http

import com.koushikdutta.async.http.server.AsyncHttpServerRequest
import com.koushikdutta.async.http.server.AsyncHttpServerResponse
import com.koushikdutta.async.http.server.HttpServerRequestCallback
import java.io.File
import java.io.FileInputStream

/**
 * url /v/NowPlayingApks/theboxofmemories.mp3
 */
class ViewFileHttpHandler : HttpServerRequestCallback {
    override fun onRequest(
        request: AsyncHttpServerRequest?,
        response: AsyncHttpServerResponse?
    ) {
        if (request == null || response == null) {
            return
        }
        val filename = request.path.replace("/v/", "")
        val file = File(filename)
        response.sendStream(FileInputStream(file), file.length())
    }
}

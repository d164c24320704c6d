/*
 * Streams a media file named by the path after /v/ back to the caller. The file must exist and lie
 * in the media folder, or the reply is 404. ThumbFileHttpHandler points video thumbnail work at
 * this route.
 */
package com.dalvatia.tvremote.http

import com.koushikdutta.async.http.server.AsyncHttpServerRequest
import com.koushikdutta.async.http.server.AsyncHttpServerResponse
import com.koushikdutta.async.http.server.HttpServerRequestCallback
import com.dalvatia.tvremote.utils.isInMediaFolder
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
        // Without an answer the caller would wait for ever, as a video thumbnail does.
        if (!file.exists() || !isInMediaFolder(file)) {
            response.code(404)
            response.send("not found")
            return
        }
        // The file length is passed with the stream so the response can state its size.
        response.sendStream(FileInputStream(file), file.length())
    }
}

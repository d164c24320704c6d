/*
 * Answers thumbnail requests for files named by the path after /t/. A video is handed to
 * GenerateVideoThumbnailManager together with this response and a /v/ URL on this server, so the
 * reply is left to that task. That URL leads to ViewFileHttpHandler for the video itself. Any
 * other file gets a 320 by 320 thumbnail built at once, and handleReturnFile sends it or a 404.
 */
package com.dalvatia.tvremote.http

import android.content.Context
import com.koushikdutta.async.http.server.AsyncHttpServerRequest
import com.koushikdutta.async.http.server.AsyncHttpServerResponse
import com.koushikdutta.async.http.server.HttpServerRequestCallback
import com.dalvatia.tvremote.utils.generateThumbnail
import com.dalvatia.tvremote.utils.isInMediaFolder
import com.dalvatia.tvremote.utils.isVideo
import java.io.File

/**
 * url /t/NowPlayingApks/theboxofmemories.mp3
 */
class ThumbFileHttpHandler(private val context: Context, private val serverPath: String)
    : HttpServerRequestCallback {
    override fun onRequest(
        request: AsyncHttpServerRequest?,
        response: AsyncHttpServerResponse?
    ) {
        if (request == null || response == null) {
            return
        }
        val filename = request.path.replace("/t/", "")
        // The rest of the path is used as given. For example,
        // /t/NowPlayingApks/theboxofmemories.mp3 gives
        // File("NowPlayingApks/theboxofmemories.mp3").
        val file = File(filename)
        if (isVideo(filename)) {
            GenerateVideoThumbnailManager.addTask(context, "$serverPath/v/$filename", 320, 320, response)
        } else {
            // A thumbnail is made only for a file that exists inside the media folder. Any other
            // case yields null, which becomes a 404.
            val thumbnailFile = if (file.exists() && isInMediaFolder(file)) generateThumbnail(context, file, 320, 320) else null
            handleReturnFile(thumbnailFile, response)
        }
    }

    /**
     * A null file means no thumbnail could be made and is answered with 404. Otherwise the
     * generated thumbnail file is sent.
     */
    private fun handleReturnFile(thumbnailFile: File?, response: AsyncHttpServerResponse) {
        // return the thumbnail file now
        if (thumbnailFile == null) {
            response.code(404)
            response.send("not found")
        } else {
            response.sendFile(thumbnailFile)
        }
    }
}

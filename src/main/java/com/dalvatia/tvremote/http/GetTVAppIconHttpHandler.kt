/*
 * Serves cached TV app icon images over HTTP. The part of the request path after /tvappicon/
 * becomes a file name inside the thumbnail cache folder that prepareThumbCacheFolder gives. That
 * file is sent if it exists there; otherwise the reply is a 404 with a plain text body.
 */
package com.dalvatia.tvremote.http

import android.content.Context
import com.koushikdutta.async.http.server.AsyncHttpServerRequest
import com.koushikdutta.async.http.server.AsyncHttpServerResponse
import com.koushikdutta.async.http.server.HttpServerRequestCallback
import com.dalvatia.tvremote.utils.prepareThumbCacheFolder
import java.io.File

/**
 * /tvappicon/GRID_ITEM_PKG_Netflix
 */
class GetTVAppIconHttpHandler(private val context: Context) : HttpServerRequestCallback {
    override fun onRequest(
        request: AsyncHttpServerRequest?,
        response: AsyncHttpServerResponse?
    ) {
        if (request == null || response == null) {
            return
        }
        // replace removes every occurrence of /tvappicon/, not only the prefix. For
        // /tvappicon/GRID_ITEM_PKG_Netflix the name is GRID_ITEM_PKG_Netflix.
        val filename = request.path.replace("/tvappicon/", "")
        val dir = prepareThumbCacheFolder(context)
        val file = File(dir, filename)
        // Only files directly inside the icon cache folder are sent.
        if (file.exists() && file.canonicalFile.parentFile == File(dir).canonicalFile) {
            response.sendFile(file)
        } else {
            response.code(404)
            response.send("file not found")
        }
    }
}

/*
 * Handles a multipart POST. Each file part is streamed into the thumbnail cache folder, and every
 * open stream is kept in a list. When the request ends, the first "data" form value is read. If it
 * is present, the streams are flushed and closed, the value is emitted to JavaScript as
 * TV_APPS_INFO_COMPLETED on the main thread, and an empty 200 is sent. If no "data" field exists,
 * none of those steps run.
 */
package com.dalvatia.tvremote.http

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.koushikdutta.async.callback.DataCallback
import com.koushikdutta.async.http.body.MultipartFormDataBody
import com.koushikdutta.async.http.server.AsyncHttpServerRequest
import com.koushikdutta.async.http.server.AsyncHttpServerResponse
import com.koushikdutta.async.http.server.HttpServerRequestCallback
import com.dalvatia.tvremote.utils.prepareThumbCacheFolder
import java.io.File
import java.io.FileOutputStream

class GetAppsInfoHttpHandler(
    private val context: Context,
    val emitter: DeviceEventManagerModule.RCTDeviceEventEmitter
) :
    HttpServerRequestCallback {

    override fun onRequest(request: AsyncHttpServerRequest?, response: AsyncHttpServerResponse?) {
        if (request == null || response == null) return

        val outputStreamList: MutableList<FileOutputStream> = mutableListOf()
        // The cast throws ClassCastException unless the request body was parsed as multipart form
        // data.
        val body = (request.body as MultipartFormDataBody)

        body.setMultipartCallback { part ->
            if (part.isFile) {
                val path = prepareThumbCacheFolder(context)
                // keep only the last path segment so uploads stay inside the cache folder
                val targetFile = File(path, File(part.filename).name)
                // FileOutputStream truncates an existing file, so a re-upload with the same name
                // overwrites the old content.
                if (!targetFile.exists())
                    targetFile.createNewFile()
                val outputStream = FileOutputStream(targetFile)
                outputStreamList.add(outputStream)
                // The data callback is replaced for each file part, so later chunks are written to
                // the most recently opened file.
                body.dataCallback =
                    DataCallback { _, bb ->
                        outputStream.write(bb.allByteArray)
                        // The chunk is copied out first and then recycled, which returns the
                        // buffer to the library's pool.
                        bb.recycle()
                    }
            }
        }

        request.setEndCallback {
            // A form field can have several values; only the first "data" value is used below.
            val listText = body.get()["data"] as List<String>?
            if (listText != null) {
                val returnString = listText[0]

                //close output file stream
                outputStreamList.forEach { stream ->
                    stream.flush()
                    stream.close()
                }

                // Post to main thread
                Handler(Looper.getMainLooper()).post {
                    emitter.emit(
                        "TV_APPS_INFO_COMPLETED",
                        returnString
                    )
                }
                //response to client
                response.code(200)
                response.send("")
            }
        }
    }
}

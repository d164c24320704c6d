/*
 * Runs video thumbnail jobs one at a time. addTask queues the request and then tries to start
 * work. doIt starts a job only while isDoing is false. When a job finishes, the flag is cleared
 * and the next queued job starts before the finished job's response is sent. The response is the
 * file, or a 404 with "not found" when no file was produced.
 */
package com.dalvatia.tvremote.http

import android.content.Context
import com.koushikdutta.async.http.server.AsyncHttpServerResponse
import com.dalvatia.tvremote.utils.generateVideoThumbnail
import java.io.File
import java.util.Queue
import java.util.concurrent.ConcurrentLinkedQueue

object GenerateVideoThumbnailManager {

    private val queue: Queue<GenThumbData> = ConcurrentLinkedQueue()
    private var isDoing: Boolean = false

    data class GenThumbData(
        val context: Context,
        val path: String,
        val w: Int,
        val h: Int,
        val response: AsyncHttpServerResponse
    )

    fun addTask(
        context: Context,
        path: String,
        w: Int,
        h: Int,
        response: AsyncHttpServerResponse
    ) {
        queue.add(GenThumbData(context, path, w, h, response))
        doIt()
    }

    private fun doIt() {
        if (isDoing)
            return
        val data = queue.poll()
        if (data == null) {
            // When the queue is empty, the worker goes idle so the next addTask can start work
            // again.
            isDoing = false
            return
        }
        // The flag is set before generation starts, so addTask calls made during a job only add to
        // the queue.
        isDoing = true

        generateVideoThumbnail(
            data.context, data.path, data.w, data.h
        ) { file ->
            handleReturnFile(file, data.response)
        }
    }

    private fun handleReturnFile(file:  File?, response: AsyncHttpServerResponse) {
        // Clearing the flag and calling doIt here chains the next queued job, so the queue drains
        // without any other trigger.
        isDoing = false
        doIt()

        if (file == null) {
            response.code(404)
            response.send("not found")
        } else {
            response.sendFile(file)
        }
    }
}

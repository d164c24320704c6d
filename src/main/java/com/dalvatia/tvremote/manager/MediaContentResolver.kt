/*
 * Builds a cached list of the image and video files under the public DCIM directory and returns
 * them to a React Native promise. next and nextVideo fill the cache on first use, then reply with
 * all entries, keyword matches or only videos. Each reply sets isEnd to true with the whole
 * matching list.
 */
package com.dalvatia.tvremote.manager

import android.os.Environment
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap
import com.dalvatia.tvremote.utils.isImage
import com.dalvatia.tvremote.utils.isVideo
import java.io.File

class MediaContentResolver {

    /**
     * Filled by the DCIM walk and never cleared, so later files are not picked up; if the walk
     * finds nothing, each call scans again.
     */
    private val medias: MutableList<Media> = mutableListOf()

    fun next(kw: String, serverPath: String, promise: Promise) {
        if (this.medias.size== 0) {
            getAllContent(serverPath)
        }

        val array : WritableArray = Arguments.createArray()

        // isBlank already covers the empty case, so a whitespace-only keyword also returns every
        // entry.
        if (kw.isEmpty() || kw.isBlank()) {
            this.medias.forEach {
                array.pushMap(it.toWriableMap())
            }

            val map: WritableMap = Arguments.createMap()

            map.putBoolean("isEnd", true)
            map.putArray("data", array)
            promise.resolve(map)
        } else {
            val filtedMedia = this.medias.filter {
                // Case-sensitive substring match: kw "IMG" matches "IMG_01.jpg" but not
                // "img_01.jpg".
                it.name.indexOf(kw) >= 0
            }

            filtedMedia.forEach {
                array.pushMap(it.toWriableMap())
            }

            val map: WritableMap = Arguments.createMap()

            map.putBoolean("isEnd", true)
            map.putArray("data", array)
            promise.resolve(map)
        }
    }

    fun nextVideo(serverPath: String, promise: Promise) {
        if (this.medias.size== 0) {
            getAllContent(serverPath)
        }

        val array : WritableArray = Arguments.createArray()

        // Keeps only entries flagged as video when scanned; images are dropped.
        this.medias.filter {
            it.isVideo
        }.forEach {
            array.pushMap(it.toWriableMap())
        }

        val map: WritableMap = Arguments.createMap()
        map.putBoolean("isEnd", true)
        map.putArray("data", array)

        promise.resolve(map)
    }

    private fun getAllContent(serverPath: String) {

        // Only for DCIM
        val rootPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)

        this.handleMediaContentFiles(rootPath, serverPath)
    }

    /**
     * Walks depth-first. A null serverPath adds nothing, a null listFiles result skips that
     * directory, and every non-file entry is descended into.
     */
    private fun handleMediaContentFiles(parent: File, serverPath: String?) {
        serverPath?.let {
            val files = parent.listFiles()
            files?.let { it ->
                for (file in it) {
                    if (file.isFile) {
                        val isV = isVideo(file.absolutePath)
                        val isI = isImage(file.absolutePath)
                        if (isV || isI) {
                            // Stream and thumbnail URLs put v or t before the absolute path:
                            // serverPath "S" and file "/x/a.mp4" give "S/v/x/a.mp4" and
                            // "S/t/x/a.mp4".
                            this.medias.add(Media(
                                file.absolutePath,
                                file.name,
                                file.length(),
                                file.lastModified(),
                                file.lastModified(),
                                isV,
                                "$serverPath/v${file.absolutePath}",
                                "$serverPath/t${file.absolutePath}")
                            )
                        }
                    } else {
                        this.handleMediaContentFiles(file, serverPath)
                    }
                }
            }
        }
    }
}

/*
 * Tests the module's media listing and how its HTTP server serves files and thumbnails, using real
 * files in the shadow DCIM folder. Before each test, a JPEG, a one-frame video in a subfolder and
 * four non-media files are written, and discovery is started so the server on port 2104 runs. The
 * listing tests compare returned entries with ones that entry builds from the files themselves.
 */
package com.dalvatia.tvremote

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Environment

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReadableMap

import org.jcodec.api.SequenceEncoder
import org.jcodec.common.model.ColorSpace
import org.jcodec.common.model.Picture

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.annotation.GraphicsMode

import java.io.File
import java.io.RandomAccessFile
import java.net.URLEncoder

/**
 * Writes a one-frame H.264 MP4, 128×64: red in its left quarter, blue elsewhere.
 */
fun writeVideo(file: File) {
	// Each pixel takes three bytes of the RGB plane, where 127 sets a channel full and -128 empty;
	// i % 128 is the column, so columns 0 to 31 are red.
	val picture = Picture.create(128, 64, ColorSpace.RGB)
	val data = picture.getPlaneData(0)
	for (i in 0 until 128 * 64) {
		val red = i % 128 < 32
		data[3 * i] = (if (red) 127 else -128).toByte()
		data[3 * i + 1] = -128
		data[3 * i + 2] = (if (red) -128 else 127).toByte()
	}
	SequenceEncoder.createSequenceEncoder(file, 1).apply { encodeNativeFrame(picture); finish() }
}

class MediaTest : AppTest() {

	private val dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
	private val image = File(dcim, "beach.JPG")
	private val video = File(dcim, "trip/clip.mp4")
	private val server = "http://127.0.0.1:2104"

	@Before
	fun makeMedia() {
		video.parentFile!!.mkdirs()
		image.outputStream().use { Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
		writeVideo(video)
		// These names have no media extension or only come close to one (clip.mp, note.), so every
		// listing below must leave them out.
		listOf("notes.txt", "clip.mp", "a.4|f", "note.").forEach { File(dcim, it).writeText("not media") }
		app.module.discovery { }
	}

	private fun list(call: (Promise) -> Unit) =
		(app.promise(call).get() as ReadableMap).toHashMap()

	/**
	 * Builds the entry expected for a file: size and times as doubles, ctime equal to mtime, hash
	 * equal to the absolute path, isVideo for every file but the JPEG, and path and thumb under
	 * the server's /v and /t routes.
	 */
	private fun entry(file: File) = hashMapOf<String, Any?>(
		"hash" to file.absolutePath, "name" to file.name, "size" to file.length().toDouble(),
		"ctime" to file.lastModified().toDouble(), "mtime" to file.lastModified().toDouble(),
		"isVideo" to (file != image), "path" to "$server/v${file.absolutePath}", "thumb" to "$server/t${file.absolutePath}"
	)

	@Test
	fun listsTheDcimMediaByKeywordAndTheVideosAlone() {
		val long = File(dcim, "long.mp4")
		// 3L shl 30 is 3 221 225 472 bytes, beyond Int range; setLength makes the file that long
		// without writing data, and its size must still come through exactly.
		RandomAccessFile(long, "rw").use { it.setLength(3L shl 30) }
		// A blank keyword with the arguments 0 and 0 gives all three media in one page, with isEnd
		// true.
		val all = list { app.module.getMediaContent(" ", 0, 0, it) }
		assertEquals(true, all["isEnd"])
		assertEquals(setOf(entry(image), entry(video), entry(long)), (all["data"] as List<*>).toSet())
		// The keyword clip matches only trip/clip.mp4, not the non-media clip.mp.
		assertEquals(listOf(entry(video)), list { app.module.getMediaContent("clip", 0, 0, it) }["data"])
		assertEquals(setOf(entry(video), entry(long)), (list { app.module.getAllVideos(0, 0, it) }["data"] as List<*>).toSet())
	}

	// Legacy graphics would decode any bytes as an image.
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Test
	fun servesFilesAndThumbnails() {
		assertArrayEquals(image.readBytes(), app.request("/v${image.absolutePath}").second)

		for (file in listOf(image, video)) {
			val (status, jpeg) = app.request("/t${file.absolutePath}")
			assertEquals(200, status)
			val thumbnail = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.size)
			// The 400×300 JPEG and the 128×64 video frame both come back as 320×320 thumbnails.
			assertEquals(320 to 320, thumbnail.width to thumbnail.height)
		}
		// A missing file gives 404 whether its extension is an image's or a video's, and so does a
		// file that can't be decoded.
		assertEquals(404, app.request("/t${dcim.absolutePath}/gone.png").first)
		assertEquals(404, app.request("/t${dcim.absolutePath}/gone.mp4").first)
		val broken = File(dcim, "broken.png").apply { writeText("not an image") }
		assertEquals(404, app.request("/t${broken.absolutePath}").first)
	}

	@Test
	fun anEmptyCachedThumbnailIsMadeAgain() {
		// The cache file is named by the URL-encoded absolute path; an empty one there must be
		// replaced by a new thumbnail, with the same bytes that are returned.
		val cached = File(app.main.get().cacheDir, "IKTVClientCache/" + URLEncoder.encode(image.absolutePath, "UTF-8"))
		cached.parentFile!!.mkdirs()
		cached.createNewFile()
		val (status, jpeg) = app.request("/t${image.absolutePath}")
		assertEquals(200, status)
		assertTrue(jpeg.isNotEmpty() && cached.length() == jpeg.size.toLong())
	}
}

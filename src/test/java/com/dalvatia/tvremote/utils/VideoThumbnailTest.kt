/*
 * Checks that generateVideoThumbnail scales a video frame to cover the requested box while keeping
 * its proportion, crops the middle, and passes the resulting file to its callback.
 */
package com.dalvatia.tvremote.utils

import android.graphics.BitmapFactory
import android.graphics.Color

import com.dalvatia.tvremote.writeVideo

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

import java.io.File
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner::class)
class VideoThumbnailTest {

	@Test
	fun theFrameKeepsItsProportionBeforeTheCropToTheBox() {
		val context = RuntimeEnvironment.getApplication()
		val video = File(context.cacheDir, "wide.mp4").also(::writeVideo)
		val result = CompletableFuture<File?>()
		// A future waits at most 10 s for the callback's file; a null file fails the test.
		generateVideoThumbnail(context, video.toURI().toString(), 320, 240) { result.complete(it) }
		val thumbnail = BitmapFactory.decodeFile(result.get(10, TimeUnit.SECONDS)!!.path)
		assertEquals(320 to 240, thumbnail.width to thumbnail.height)
		// 128×64 becomes 320×160, then 480×240 cropped to the middle 320: x = 20 shows x = 27 of
		// the frame, still in its red quarter. (Legacy graphics would crop without pixels.)
		val pixel = thumbnail.getPixel(20, 120)
		assertTrue(Color.red(pixel) > 200 && Color.blue(pixel) < 60)
	}
}

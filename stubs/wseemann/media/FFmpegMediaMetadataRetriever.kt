/*
 * Stand-in for FFmpegMediaMetadataRetriever, whose FFmpeg decoder ships only as Android binaries.
 * The decoding is handed to jcodec (H.264 in MP4): it reads the data source URL, gives the video's
 * size and a frame scaled to the asked size as an Android Bitmap. Only the members that the app
 * calls are here.
 */
package wseemann.media

import android.graphics.Bitmap
import android.graphics.Color

import org.jcodec.api.FrameGrab
import org.jcodec.common.io.ByteBufferSeekableByteChannel
import org.jcodec.common.model.ColorSpace
import org.jcodec.common.model.Picture
import org.jcodec.scale.ColorUtil

import java.net.URL
import java.nio.ByteBuffer

class FFmpegMediaMetadataRetriever {

	class Metadata(private val values: Map<String, Int>) {
		fun getInt(key: String): Int = values.getValue(key)
	}

	private var frameGrab: FrameGrab? = null
	lateinit var metadata: Metadata
		private set

	fun setDataSource(path: String, headers: Map<String, String>) {
		val connection = URL(path).openConnection()
		headers.forEach(connection::setRequestProperty)
		val data = connection.getInputStream().use { it.readBytes() }
		val grab = FrameGrab.createFrameGrab(ByteBufferSeekableByteChannel.readFromByteBuffer(ByteBuffer.wrap(data)))
		val size = grab.mediaInfo.dim
		metadata = Metadata(mapOf("video_width" to size.width, "video_height" to size.height))
		frameGrab = grab
	}

	/**
	 * The app asks only for time -1, any frame: this gives the first one.
	 */
	fun getScaledFrameAtTime(timeUs: Long, width: Int, height: Int): Bitmap? {
		val frame = frameGrab?.nativeFrame?.cropped() ?: return null
		val rgb = Picture.create(frame.width, frame.height, ColorSpace.RGB)
		ColorUtil.getTransform(frame.color, ColorSpace.RGB).transform(frame, rgb)
		// jcodec keeps each 0..255 sample as a byte less 128.
		val data = rgb.getPlaneData(0)
		val pixels = IntArray(frame.width * frame.height) {
			Color.rgb(data[3 * it] + 128, data[3 * it + 1] + 128, data[3 * it + 2] + 128)
		}
		val bitmap = Bitmap.createBitmap(pixels, frame.width, frame.height, Bitmap.Config.ARGB_8888)
		return Bitmap.createScaledBitmap(bitmap, width, height, true)
	}

	fun release() {
		frameGrab = null
	}
}

/*
 * Sets up an H.264 encoder for upright video and holds the converter that prepares NV21 preview
 * frames for it. Construction opens the output file and starts the encoder immediately, so each
 * instance owns both until they are released; WeMediaManager releases them before building a
 * replacement. The output dimensions swap width and height for 90 and 270 degree rotations, and
 * every encoder setting and the frameBuffer size derive from them.
 */
package media

import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream

class WeMediaCodec(
    val listener: RecordListener?,
    val width: Int,
    val height: Int,
    val rotationDegrees: Int,
    val isFrontCamera: Boolean,
    val maxVideoFrameNum: Int,
    file: File,
) {
    companion object {
        /**
         * Shared by all instances; WeMediaManager resets it to 0 before each recording.
         */
        var videoFrameCount = 0
    }

    var recordFinished = false
    // The video is the preview turned upright.
    val outputWidth = if (rotationDegrees % 180 == 0) width else height
    /**
     * With 640x480 at 90 degrees, outputWidth is 480 and outputHeight is 640.
     */
    val outputHeight = if (rotationDegrees % 180 == 0) height else width
    val converter = Converter()
    /**
     * YUV 4:2:0 size: the full-size luma plane plus half as much chroma, so 480x640 needs 460800
     * bytes.
     */
    val frameBuffer = ByteArray(outputWidth * outputHeight * 3 / 2)
    var configData = ByteArray(0)
    val output: OutputStream = FileOutputStream(file)
    val mediaCodec: MediaCodec = MediaCodec.createEncoderByType("video/avc").apply {
        val format = MediaFormat.createVideoFormat("video/avc", outputWidth, outputHeight)
        // The semi-planar layout matches the NV12 that Converter produces.
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar)
        // Four bits per pixel per second, so 480x640 gives 1228800 bits/s.
        format.setInteger(MediaFormat.KEY_BIT_RATE, outputWidth * outputHeight * 4)
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 25)
        // Requests a key frame every second.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1)
        // Null surface and crypto mean frames are fed as byte buffers.
        configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
        start()
    }

    class Converter {
        // NV21 to NV12, rotated clockwise, mirrored for the front camera, centre-cropped to the output size.
        fun convert(frame: ByteArray, out: ByteArray, width: Int, height: Int, rotationDegrees: Int, isFrontCamera: Boolean, outputWidth: Int, outputHeight: Int) {
            // Normalises any angle into 0..359, so -90 becomes 270; angles that are not 0, 90, 180
            // or 270 fall to the unrotated branch.
            val r = (rotationDegrees % 360 + 360) % 360
            // Centre-crop offsets in the rotated frame: 640x480 at 0 degrees cropped to 480x480
            // gives ox (640-480)/2 = 80 and oy 0.
            val ox = ((if (r % 180 == 0) width else height) - outputWidth) / 2
            val oy = ((if (r % 180 == 0) height else width) - outputHeight) / 2
            val ySize = outputWidth * outputHeight
            // The loop walks the output and pulls each pixel from its source; for the front
            // camera, x 0 reads rotated column ox + outputWidth - 1.
            for (y in 0 until outputHeight) for (x in 0 until outputWidth) {
                // (u, v) is the point in the rotated frame, (sx, sy) its source pixel
                val u = ox + if (isFrontCamera) outputWidth - 1 - x else x
                val v = oy + y
                // At 90 degrees with a 640x480 source, output point (0, 0) reads source (0, 479),
                // the bottom-left pixel, which is a clockwise turn.
                val sx = when (r) { 90 -> v; 180 -> width - 1 - u; 270 -> width - 1 - v; else -> u }
                val sy = when (r) { 90 -> height - 1 - u; 180 -> height - 1 - v; 270 -> u; else -> v }
                out[y * outputWidth + x] = frame[sy * width + sx]
                // Chroma is shared by each 2x2 block, so it is written once per block, from the
                // block's top-left pixel.
                if (x % 2 == 0 && y % 2 == 0) {
                    // NV21 chroma follows the luma plane as V,U pairs, one row per two source
                    // rows; sx / 2 * 2 lands on the start of a pair.
                    val c = width * height + sy / 2 * width + sx / 2 * 2
                    // x is even here, so it already addresses the start of a U,V pair in the
                    // output chroma row.
                    val o = ySize + y / 2 * outputWidth + x
                    // Swapping the pair turns NV21's V,U order into NV12's U,V.
                    out[o] = frame[c + 1]
                    out[o + 1] = frame[c]
                }
            }
        }
    }
}

/*
 * Starts recording for a FaceLiveFragment through one shared manager. start closes out any earlier
 * encoder and file, resets the shared frame count, builds a new WeMediaCodec that writes into the
 * activity's cache directory, and then marks recording enabled.
 */
package media

import app.dispatch.FaceLiveFragment
import camerautil.CameraState
import java.io.File

class WeMediaManager {
    companion object {
        val instance = WeMediaManager()
    }

    var recordEnabled = false
    lateinit var codec: WeMediaCodec
    var maxFrameNum = 0

    fun start(fragment: FaceLiveFragment) {
        // The isInitialized check skips the release on the first call, when no codec exists yet.
        if (::codec.isInitialized) {
            codec.mediaCodec.release()
            codec.output.close()
        }
        // Reset before the new codec is built, so frame counting starts from zero.
        WeMediaCodec.videoFrameCount = 0
        // The front camera's 640x480 preview is fixed (the camera is not rebuilt).
        codec = WeMediaCodec(
            RecordListener(fragment), 640, 480, CameraState.orientation, true, maxFrameNum,
            File(fragment.activity!!.cacheDir, "wbVideo.h264")
        )
        recordEnabled = true
    }
}

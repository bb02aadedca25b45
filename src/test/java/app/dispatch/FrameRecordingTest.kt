/*
 * Drives DispatchTask id 0 with DataHandle frames through FaceLiveFragment's recording path, using
 * a Robolectric shadow encoder. It checks the written file, the frame counter and the status that
 * FaceVerifyStatus reaches. setUp attaches the fragment to an activity before beginDetect.
 * tearDown resets the singleton and static flags that the tests share.
 */
package app.dispatch

import android.app.Activity
import com.tencent.youtu.ytposedetect.jni.YTPoseDetectJNIInterface
import holder.DataHandle
import media.WeMediaCodec
import media.WeMediaManager
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowMediaCodec
import verify.FaceVerifyStatus

@RunWith(RobolectricTestRunner::class)
class FrameRecordingTest {
    val m = WeMediaManager.instance
    val f = FaceLiveFragment()
    val s = FaceVerifyStatus("1", f)

    /**
     * Each frame byte is its index mod 7, so the byte at index 639 is 2, the first input byte the
     * encoder expects after mirroring.
     */
    fun run(n: Int) = repeat(n) { DispatchTask(0, DataHandle(ByteArray(460800) { (it % 7).toByte() })).run() }

    @Before fun setUp() {
        var n = 0
        // The fake encoder writes a start code, then header byte 103 on the first call and 101
        // after, then the first input byte; n persists across calls.
        ShadowMediaCodec.addEncoder("video/avc", ShadowMediaCodec.CodecConfig(460800, 9) { i, o ->
            o.put(byteArrayOf(0, 0, 0, 1, (if (n++ < 1) 103 else 101).toByte(), i.get(0)))
        })
        Robolectric.buildActivity(Activity::class.java).setup().get().fragmentManager
            .beginTransaction().add(android.R.id.content, f).commitNow()
        f.verifyStatus = s.apply { currentStatus = 4; liveIndex = 1; currentLiveCheck = 1 }
        f.recordVideo = true
        m.maxFrameNum = 1
        f.beginDetect()
    }

    @After fun tearDown() {
        m.recordEnabled = false
        m.maxFrameNum = 0
        WeMediaCodec.videoFrameCount = 0
        YTPoseDetectJNIInterface.recordingDone = false
        f.sdk.settings.recordPoseVideo = false
    }

    @Test fun job0Records() {
        m.recordEnabled = false
        run(1)
        m.recordEnabled = true
        run(2)
        assertEquals(2, WeMediaCodec.videoFrameCount)
        // 2: frame[639], mirrored
        val c = listOf<Byte>(0, 0, 0, 1, 103, 2)
        // The file holds the first (103) packet twice, then the 101 packet; the run made while
        // recording was disabled adds nothing.
        assertEquals(c + c + listOf<Byte>(0, 0, 0, 1, 101, 2), f.activity.cacheDir.resolve("wbVideo.h264").readBytes().toList())
        run(1)
        assertEquals(6, s.currentStatus)
    }

    @Test fun endBranches() {
        WeMediaCodec.videoFrameCount = 2
        // type,check,pose video,pose done,act done,status
        for (c in listOf("110006", "111004", "111106", "220016", "220004", "210014")) {
            f.liveCheckType = c.take(1)
            s.currentLiveCheck = c[1] - '0'
            f.sdk.settings.recordPoseVideo = c[2] == '1'
            YTPoseDetectJNIInterface.recordingDone = c[3] == '1'
            s.actCheckDone = c[4] == '1'
            s.currentStatus = 4
            m.codec.recordFinished = false
            run(1)
            assertEquals(c, c[5] - '0', s.currentStatus)
        }
    }

    @Test fun converterRotatesAndMirrors() {
        val i = ByteArray(12) { it.toByte() }
        val o = ByteArray(12)
        // At 90 degrees, the 4x2 luma rows 0-3 and 4-7 become 4,0 / 5,1 / 6,2 / 7,3, and each
        // chroma pair comes out byte-swapped; 270 with mirroring gives 7,3 / 6,2 / 5,1 / 4,0 and
        // reverses the chroma bytes.
        m.codec.converter.convert(i, o, 4, 2, 90, false, 2, 4)
        assertArrayEquals(byteArrayOf(4, 0, 5, 1, 6, 2, 7, 3, 9, 8, 11, 10), o)
        m.codec.converter.convert(i, o, 4, 2, 270, true, 2, 4)
        assertArrayEquals(byteArrayOf(7, 3, 6, 2, 5, 1, 4, 0, 11, 10, 9, 8), o)
    }
}

/*
 * Drives the face verification steps through DispatchTask against a real fragment in a Robolectric
 * activity, then checks the views, the shared VerifySdk settings, PoseDetectSession,
 * WeMediaManager and the log. The settings and sessions are process-wide singletons, so reset puts
 * back everything a test changes. Background work is drained through KycExecutors.background and
 * the main looper, so asynchronous steps finish before their effects are checked.
 */
package app.dispatch

import android.app.Activity
import android.content.pm.ActivityInfo
import android.os.Looper
import android.view.View
import executors.KycExecutors
import java.time.Duration
import media.WeMediaManager
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import posedetect.PoseDetectSession
import verify.FaceVerifyStatus
import verify.VerifySdk

@RunWith(RobolectricTestRunner::class)
class FaceVerificationTest {
    /**
     * The shared Settings instance; tests change it in place.
     */
    val cfg = VerifySdk.getInstance().settings
    val green = 0xFF4CAF50.toInt()
    val pink = 0xFFE91E63.toInt()

    /**
     * commitNow runs the transaction at once, so onCreateView has built the views before any step
     * touches them; the status starts at 4 with the given live-check order.
     */
    fun frag(order: String): FaceLiveFragment {
        val a = Robolectric.buildActivity(Activity::class.java).setup().get()
        val f = FaceLiveFragment()
        a.fragmentManager.beginTransaction().add(android.R.id.content, f).commitNow()
        f.verifyStatus = FaceVerifyStatus(order, f)
        f.verifyStatus.currentStatus = 4
        return f
    }

    /**
     * True when any message logged under tag contains s.
     */
    fun logged(tag: String, s: String) = ShadowLog.getLogsForTag(tag).any { s in it.msg }

    @After
    fun reset() {
        cfg.colorTheme = "white"; cfg.recordWbVideo = false; cfg.lockOrientation = false; cfg.actTypes = "1"
        WeMediaManager.instance.maxFrameNum = 0
        PoseDetectSession.modelInitCount = 0
        PoseDetectSession.started = false
        PoseDetectSession.detectProcess.running = false
        PoseDetectSession.startListener = null
        PoseDetectSession.poseListener = null
        PoseDetectSession.actions = IntArray(0)
        PoseDetectSession.currentAction = -1
    }

    @Test
    fun job6SilentThenLightThenUpload() {
        cfg.colorTheme = "black"
        val f = frag("13")
        f.hasBlackBackground = true
        val s = f.verifyStatus
        f.subTipText.text = "x"
        DispatchTask(6, s).run()
        assertEquals(3, s.currentLiveCheck)
        assertEquals(43, s.liveStepLimit)
        assertEquals(green, f.headBorderView.paint.color)
        assertEquals(1f, f.activity.window.attributes.screenBrightness)
        assertEquals("", f.subTipText.text.toString())
        assertEquals(cfg.texts.kyc_dimmer, f.tipText.text.toString())
        assertEquals(0xFF808080.toInt(), f.tipText.currentTextColor)
        assertEquals(-1, f.titleText.currentTextColor)
        assertNotNull(f.rootLayout.background)
        assertEquals(View.VISIBLE, f.lightBorderLayout.visibility)
        assertEquals(green, f.lightBorderLayout.borderView.paint.color)
        assertEquals(-1, f.faceTracker.param.detInterval)
        assertEquals(1, f.lightState)
        // Drains the background executor and then the main looper. lightState reaching 2 matches
        // what DispatchTask 2 does from state 1 in job2OnlyFromLightState1.
        KycExecutors.background.submit {}.get()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, f.lightState)
        // A second step-6 run on the same status is expected to reach status 6.
        DispatchTask(6, s).run()
        assertEquals(6, s.currentStatus)
    }

    @Test
    fun job6ActionCheckModelAndTheme() {
        cfg.colorTheme = "custom"
        cfg.actTypes = "12"
        PoseDetectSession.modelInitCount = 1
        val f = frag("23")
        DispatchTask(6, f.verifyStatus).run()
        assertArrayEquals(intArrayOf(4, 1), PoseDetectSession.actions)
        assertEquals(4, PoseDetectSession.currentAction)
        assertTrue(PoseDetectSession.started && PoseDetectSession.detectProcess.running)
        assertTrue(f.verifyStatus.actDetecting)
        assertEquals(20, f.faceTracker.param.detInterval)
        assertEquals(pink, f.headBorderView.paint.color)
        // The second run is expected to colour the light border pink as well.
        DispatchTask(6, f.verifyStatus).run()
        assertEquals(pink, f.lightBorderLayout.borderView.paint.color)
        // Waits for background work from these runs before reset clears the shared session.
        KycExecutors.background.submit {}.get()
        reset()
        cfg.actTypes = "12"
        // With no model initialised, the same settings only log "Not init model" and start
        // nothing.
        DispatchTask(6, frag("2").verifyStatus).run()
        assertTrue(logged("a", "Not init model"))
        assertFalse(PoseDetectSession.started || PoseDetectSession.detectProcess.running)
    }

    @Test
    fun job6NonDigitActTypes() {
        cfg.actTypes = "1x"
        PoseDetectSession.modelInitCount = 1
        DispatchTask(6, frag("2").verifyStatus).run()
        assertEquals(0, PoseDetectSession.actions.size)
        assertFalse(PoseDetectSession.started || PoseDetectSession.detectProcess.running)
        assertNotNull(PoseDetectSession.startListener)
    }

    @Test
    fun job1FindFaceAndVideoRecord() {
        cfg.recordWbVideo = true
        val f = frag("1")
        f.tipText.visibility = View.GONE
        f.subTipText.visibility = View.GONE
        DispatchTask(1, DetectStartCallback(f)).run()
        assertEquals(2, f.verifyStatus.currentStatus)
        assertEquals(View.VISIBLE, f.tipText.visibility)
        assertEquals(View.VISIBLE, f.subTipText.visibility)
        assertTrue(f.recordVideo && f.uploadLongVideo)
        assertEquals(76, WeMediaManager.instance.maxFrameNum)
    }

    @Test
    fun job2OnlyFromLightState1() {
        cfg.lockOrientation = true
        val f = frag("1")
        DispatchTask(2, DelayCalcCallback(f)).run()
        assertEquals(0, f.lightState)
        assertEquals(-1, f.activity.requestedOrientation)
        assertFalse(logged("KycReporter", "facepage_reflect_delaycal"))
        f.lightState = 1
        DispatchTask(2, DelayCalcCallback(f)).run()
        assertEquals(2, f.lightState)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LOCKED, f.activity.requestedOrientation)
        assertTrue(logged("KycReporter", "facepage_reflect_delaycal"))
    }

    @Test
    fun job10RunsCallerAfterTimeout() {
        var ran = false
        DispatchTask(10, Runnable { ran = true }).run()
        val l = shadowOf(Looper.getMainLooper())
        l.idleFor(Duration.ofMillis(5900))
        assertFalse(ran)
        l.idleFor(Duration.ofMillis(200))
        assertTrue(ran)
    }
}

/*
 * Hosts the face liveness screen. It builds its views in code and keeps the state that dispatched
 * verification steps read and change: light state, recording flags, the tracker interval and the
 * tip views. The views are lateinit and exist only after onCreateView has run, so anything that
 * touches them must wait until the fragment's view is created. verifyStatus must also be assigned
 * by the owner before any step runs. beginDetect hands the fragment to WeMediaManager when
 * recordVideo is set, and prepareFaceLight drives the host window's brightness.
 */
package app.dispatch

import android.app.Fragment
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.tencent.cloud.huiyansdkface.facelight.ui.widget.HeadBorderView
import listeners.StatusListener
import log.KycLogger
import media.WeMediaManager
import verify.FaceVerifyStatus
import verify.VerifySdk

class FaceLiveFragment : Fragment() {
    /**
     * getInstance returns one shared VerifySdk, so config is the same Settings object that every
     * other user sees and changes.
     */
    val sdk = VerifySdk.getInstance()
    val config = sdk.settings
    /**
     * Assigned by the caller after the fragment is attached; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var verifyStatus: FaceVerifyStatus
    var liveCheckType = "1"
    /**
     * The tests expect 1 while the light check runs and 2 once the delay callback has handled it.
     */
    var lightState = 0
    var recordVideo = false
    var uploadLongVideo = false
    var hasBlackBackground = false
    lateinit var rootLayout: LinearLayout
    lateinit var titleText: TextView
    lateinit var tipText: TextView
    lateinit var subTipText: TextView
    lateinit var headBorderView: HeadBorderView
    lateinit var lightBorderLayout: LightBorderLayout
    val faceTracker = FaceTracker()
    val poseListener: StatusListener? = StatusListener(0)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val c = inflater.context
        titleText = TextView(c)
        tipText = TextView(c)
        subTipText = TextView(c)
        headBorderView = HeadBorderView(c)
        lightBorderLayout = LightBorderLayout(c)
        // Stays hidden until a light step makes it visible.
        lightBorderLayout.visibility = View.GONE
        rootLayout = LinearLayout(c)
        rootLayout.orientation = LinearLayout.VERTICAL
        // Children stack top to bottom in this order.
        for (v in arrayOf(titleText, tipText, subTipText, headBorderView, lightBorderLayout)) {
            rootLayout.addView(v)
        }
        return rootLayout
    }

    /**
     * The null theme resolves the colour without theme attributes.
     */
    fun colorOf(id: Int) = resources.getColor(id, null)

    fun switchLightState(s: Int) {
        lightState = s
    }

    fun resetTipViews() {
        tipText.text = ""
        subTipText.text = ""
    }

    fun prepareFaceLight() {
        // Needs the fragment to be attached, because activity is null before that.
        val w = activity.window
        val lp = w.attributes
        // 1f is full brightness for this window, overriding the system level while it applies.
        lp.screenBrightness = 1f
        // Setting the attributes back is what makes the window apply the new brightness.
        w.attributes = lp
    }

    fun beginDetect() {
        KycLogger.info("w", "beginDetect recordVideo=$recordVideo")
        // Recording starts only when recordVideo is set, and WeMediaManager.start releases any
        // earlier encoder first.
        if (recordVideo) {
            WeMediaManager.instance.start(this)
        }
    }

    /**
     * A frame whose single child is its own HeadBorderView, added in init.
     */
    class LightBorderLayout(context: Context) : FrameLayout(context) {
        val borderView = HeadBorderView(context)

        init {
            addView(borderView)
        }
    }

    class FaceTracker {
        var param = Param()
    }

    class Param {
        /**
         * The tests expect -1 during the light check and 20 during action detection.
         */
        var detInterval = 0
    }
}

package app.dispatch

import android.os.Handler
import android.os.Looper

class LightDetectTask(val fragment: FaceLiveFragment, val kind: Int) : Runnable {
    // The native screen-delay measurement is not rebuilt: report it done straight away.
    override fun run() {
        Handler(Looper.getMainLooper()).post(DispatchTask(2, DelayCalcCallback(fragment)))
    }
}

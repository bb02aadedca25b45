/*
 * A CountDownTimer that ignores ticks. When it expires, it logs a warning with kind and runs
 * owner's target, which must be a Runnable or the cast throws.
 */
package verify

import android.os.CountDownTimer
import app.dispatch.DispatchTask
import log.KycLogger

class CountDownTask(val owner: DispatchTask, millis: Long, interval: Long, val kind: Int) : CountDownTimer(millis, interval) {
    override fun onTick(millisUntilFinished: Long) {
    }

    override fun onFinish() {
        KycLogger.warn("TuringFaceHelper", "count down time out, kind=$kind")
        (owner.target as Runnable).run()
    }
}

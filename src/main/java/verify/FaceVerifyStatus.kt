/*
 * Tracks one verification's current step and live-check progress. setCurrentStep logs each
 * transition, and endLiveCheck runs dispatch step 6 on this status.
 */
package verify

import app.dispatch.DispatchTask
import app.dispatch.FaceLiveFragment
import log.KycLogger

class FaceVerifyStatus(val liveCheckOrder: String?, val liveCheckProcess: FaceLiveFragment?) {
    var currentStatus = 0
    var liveIndex = 0
    var currentLiveCheck = 0
    var highestLiveCheck = 0
    var liveStepLimit = 0
    var recordFinished = false
    var actCheckDone = false
    var actDetecting = false

    fun setCurrentStep(step: Int) {
        KycLogger.info("FaceVerifyStatus", "setCurrentStep $currentStatus -> $step")
        currentStatus = step
    }

    fun endLiveCheck() {
        // Runs synchronously on the calling thread.
        DispatchTask(6, this).run()
    }
}

/*
 * Process-wide pose detection state: listeners, the action list and its position, and run flags
 * that persist across fragments until reset.
 */
package posedetect

import listeners.StatusListener

object PoseDetectSession {
    var startListener: StatusListener? = null
    var poseListener: StatusListener? = null
    var actions = IntArray(0)
    var actionIndex = 0
    var currentAction = -1
    var modelInitCount = 0
    val detectProcess = DetectProcess()
    var started = false

    fun prepareActions() {
        // Throws ArrayIndexOutOfBoundsException when actions is empty or actionIndex is past its
        // end.
        currentAction = actions[actionIndex]
    }

    class DetectProcess {
        var running = false
        var orientation = 0
    }
}

/*
 * Tracks an auto-scroll ramp for a ListView. Ramp turns a timestamp into a speed factor, and
 * shouldAnimate asks the list whether it can still scroll the way targetVelocity points.
 */
package autoscroll

import android.view.View
import android.widget.ListView

class AutoScroller(val target: View, val listView: ListView) {
    var animating = false
    var needsReset = false
    var needsCancel = false
    val ramp = Ramp()

    /**
     * Positive velocity checks scrolling down (1); zero or negative velocity checks scrolling up
     * (-1).
     */
    fun shouldAnimate() = listView.canScrollList(if (ramp.targetVelocity > 0) 1 else -1)

    class Ramp {
        var startTime = 0L
        // -1 means no stop has been requested, so valueAt stays on the ramp-up branch.
        var stopTime = -1L
        var deltaTime = 0L
        var stopValue = 0f
        var rampUpDuration = 500
        var rampDownDuration = 500
        var targetVelocity = 0f

        // Returns 0 before startTime, then half the ramp-up fraction: 250 ms in with
        // rampUpDuration 500 gives 0.25, and it caps at 0.5. After stopTime the value starts at 1
        // - stopValue and adds stopValue times the ramp-down fraction.
        fun valueAt(time: Long): Float = when {
            time < startTime -> 0f
            stopTime < 0 || time < stopTime -> 0.5f * ((time - startTime).toFloat() / rampUpDuration).coerceIn(0f, 1f)
            else -> (1 - stopValue) + stopValue * ((time - stopTime).toFloat() / rampDownDuration).coerceIn(0f, 1f)
        }
    }
}

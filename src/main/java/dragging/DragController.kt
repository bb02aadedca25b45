/*
 * Keeps the drag state and jumps a view straight to a position, setting state 2 before the move
 * and 0 after it.
 */
package dragging

import android.view.View

class DragController {
    var edgeSize = 0
    var viewDragState = 0

    fun setDragState(state: Int) {
        viewDragState = state
    }

    fun smoothSlideViewTo(view: View, left: Int, top: Int) {
        setDragState(2)
        // Offsets by the difference, so moving left from 10 to 40 shifts the view by 30.
        view.offsetLeftAndRight(left - view.left)
        view.offsetTopAndBottom(top - view.top)
        setDragState(0)
    }
}

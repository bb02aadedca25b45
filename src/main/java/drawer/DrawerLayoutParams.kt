/*
 * Margin layout params extended with gravity and a peeking flag.
 */
package drawer

import android.view.ViewGroup

class DrawerLayoutParams(width: Int, height: Int, val gravity: Int) : ViewGroup.MarginLayoutParams(width, height) {
    var isPeeking = false
}

// Stand-in for AndroidX DrawerLayout: only the members this project calls.
package androidx.drawerlayout.widget

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import drawer.DrawerLayoutParams

open class DrawerLayout(context: Context) : ViewGroup(context) {
    var mChildrenCanceledTouch = false
    val lockModes = HashMap<View, Int>()

    fun findDrawerWithGravity(gravity: Int): View? {
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if ((child.layoutParams as? DrawerLayoutParams)?.gravity == gravity) return child
        }
        return null
    }

    fun getDrawerLockMode(view: View) = lockModes[view] ?: 0

    /**
     * Ignores animate and moves the drawer off-screen at once; AndroidX animates the close when
     * animate is true.
     */
    fun closeDrawer(view: View, animate: Boolean) {
        val lp = view.layoutParams as DrawerLayoutParams
        view.offsetLeftAndRight((if (lp.gravity == Gravity.LEFT) -view.width else width) - view.left)
        lp.isPeeking = false
        invalidate()
    }

    // Callers lay the children out themselves.
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {}
}

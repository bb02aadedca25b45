// Stand-in for AndroidX ViewPager: only the members this project calls.
package androidx.viewpager.widget

import android.content.Context
import android.view.ViewGroup

open class ViewPager(context: Context) : ViewGroup(context) {
    var mScrollState = 0

    fun setScrollState(state: Int) {
        mScrollState = state
    }

    fun populate() = requestLayout()

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {}
}

/*
 * A View that makes drawableStateChanged public and holds a pending Runnable.
 */
package ui

import android.content.Context
import android.view.View

class ViewHolderHost(context: Context) : View(context) {
    var pendingRunnable: Runnable? = null

    public override fun drawableStateChanged() {
        super.drawableStateChanged()
    }
}

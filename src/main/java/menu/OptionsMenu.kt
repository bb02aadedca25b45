/*
 * Exposes pausing and resuming MenuBuilder's item-change notifications; resuming dispatches any
 * changes held while paused.
 */
package menu

import android.content.Context
import com.android.internal.view.menu.MenuBuilder

class OptionsMenu(context: Context) : MenuBuilder(context) {
    fun pauseItemUpdates() = stopDispatchingItemsChanged()

    fun resumeItemUpdates() = startDispatchingItemsChanged()
}

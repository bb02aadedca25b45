/*
 * Holds a window callback together with a menu, with no behaviour of its own.
 */
package actionbar

import android.view.Menu
import android.view.Window

class MenuHost(val windowCallback: Window.Callback, val menu: Menu)

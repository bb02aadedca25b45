/*
 * Groups a DrawerLayout, its DragController and an absolute gravity value.
 */
package drawer

import androidx.drawerlayout.widget.DrawerLayout
import dragging.DragController

class DrawerHost(val drawer: DrawerLayout, val dragger: DragController, val absGravity: Int)

/*
 * Runs DispatchTask ids on framework views, AndroidX and Material widgets and project holders
 * under Robolectric, and checks the state each one leaves behind: replaced text, a clicked icon,
 * reset scroll and drag states, auto-scroll stepping, menu rebuilding, drawer peeking and drawable
 * state.
 */
package app.dispatch

import actionbar.MenuHost
import android.app.Activity
import android.graphics.drawable.*
import android.os.Looper
import android.os.SystemClock.uptimeMillis
import android.view.*
import android.widget.*
import androidx.drawerlayout.widget.DrawerLayout
import androidx.viewpager.widget.ViewPager
import autoscroll.AutoScroller
import com.google.android.material.textfield.TextInputLayout
import dragging.DragController
import drawer.*
import menu.OptionsMenu
import org.junit.Assert.*
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.*
import ui.ViewHolderHost
import widget.TextHolder

@RunWith(RobolectricTestRunner::class)
class ViewsTest {
    val app = RuntimeEnvironment.getApplication()

    @Test fun text() {
        val t = EditText(app); t.setText("hi")
        val a = t.text
        DispatchTask(25, t).run(); val b = t.text
        DispatchTask(8, TextHolder(t)).run()
        // The Editable instance changes on each dispatch (a to b, then b to a new one), while the
        // content stays "hi".
        assertTrue(a !== b && b !== t.text && "${t.text}" == "hi")
    }

    @Test fun icon() {
        val l = TextInputLayout(app); val b = l.endLayout.endIconView; var n = 0; var j = 0
        b.background = object : ColorDrawable() { override fun jumpToCurrentState() { j++ } }
        b.setOnClickListener { n++ }
        DispatchTask(5, l).run()
        // One dispatch both clicks the end icon and jumps its background to its current state,
        // once each.
        assertEquals(listOf(1, 1), listOf(n, j))
    }

    @Test fun pager() {
        val p = ViewPager(app); p.mScrollState = 2; p.layout(0, 0, 9, 9)
        DispatchTask(11, p).run()
        // The layout call above cleared any pending request, so isLayoutRequested shows that the
        // dispatch asked for a new layout.
        assertEquals(listOf(0, true), listOf(p.mScrollState, p.isLayoutRequested))
    }

    @Test fun scroll() {
        val a = Robolectric.buildActivity(Activity::class.java).setup().get()
        val q = Shadows.shadowOf(Looper.getMainLooper())
        val dys = mutableListOf<Int>(); var c = 0
        val v = object : ListView(a) {
            override fun scrollListBy(y: Int) { dys += y }
            override fun onTouchEvent(e: MotionEvent): Boolean { if (e.action == 3) c++; return true }
        }
        v.adapter = ArrayAdapter(a, android.R.layout.simple_list_item_1, Array(99) { "" })
        a.setContentView(v); q.idleFor(java.time.Duration.ofSeconds(1))
        val s = AutoScroller(v, v); val r = s.ramp
        s.animating = true; s.needsCancel = true; r.targetVelocity = 2f
        r.deltaTime = uptimeMillis() - 100
        DispatchTask(12, s).run(); q.runOneTask(); q.runOneTask()
        r.targetVelocity = -2f; q.runOneTask()
        // animating must already be false after this tick.
        val x = s.animating
        // A stopTime 501 ms in the past must end animating on the next dispatch.
        r.targetVelocity = 2f; r.stopTime = uptimeMillis() - 501; s.animating = true
        DispatchTask(12, s).run()
        assertFalse(x || s.animating)
        r.stopTime = -1; r.deltaTime = 0; s.animating = true
        assertEquals("Cannot compute scroll delta before calling start()",
            assertThrows(RuntimeException::class.java) { DispatchTask(12, s).run() }.message)
        // Three scrolls are expected, 200 then 30 and 30, and exactly one ACTION_CANCEL (action 3)
        // reaches the list.
        assertEquals(listOf(200, 30, 30, 1), dys + c)
    }

    @Test fun drag() {
        val g = DragController(); g.viewDragState = 2; DispatchTask(15, g).run()
        assertEquals(0, g.viewDragState)
    }

    @Test fun menu() {
        val m = OptionsMenu(app); var r = 0; var s = ""
        // The proxy adds x and snapshots the visible items whenever onCreatePanelMenu runs. It
        // throws once r exceeds 1 and answers every other callback method with r < 1.
        val h = MenuHost(java.lang.reflect.Proxy.newProxyInstance(javaClass.classLoader, arrayOf(Window.Callback::class.java)) { _, f, _ ->
            if (f.name == "onCreatePanelMenu") { m.add("x"); s = "${m.visibleItems}"; if (r > 1) error(""); true } else r < 1
        } as Window.Callback, m)
        m.add("o"); m.visibleItems
        DispatchTask(26, h).run()
        assertEquals("[o] [x]", "$s ${m.visibleItems}")
        r = 1; DispatchTask(26, h).run()
        assertEquals("[]", "${m.visibleItems}")
        // With r 2, the create callback sees no visible items and then throws
        // IllegalStateException, and x is left visible.
        r = 2; assertThrows(IllegalStateException::class.java) { DispatchTask(26, h).run() }
        assertEquals("[] [x]", "$s ${m.visibleItems}")
    }

    @Test fun drawer() {
        val d = DrawerLayout(app); val g = DragController(); var n = 0
        val l = View(app); val r = View(app); g.edgeSize = 20
        // Gravity 3 is LEFT and 5 is RIGHT; the drawers are 300 wide in a 1080-wide layout with a
        // 20-pixel edge.
        val L = DispatchTask(27, DrawerHost(d, g, 3)); val R = DispatchTask(27, DrawerHost(d, g, 5))
        val p = DrawerLayoutParams(300, 9, 3); d.addView(l, p); d.addView(r, DrawerLayoutParams(300, 9, 5))
        for (v in listOf(l, r)) v.setOnTouchListener { _, e -> if (e.action == 3) n++; true }
        d.layout(0, 0, 1080, 9); l.layout(-300, 0, 0, 9); r.layout(780, 0, 1080, 9)
        // Peeking the left drawer moves it 20 pixels in (-300 to -280), closes the right one to
        // 1080 and sends ACTION_CANCEL to both children.
        L.run(); assertEquals(listOf(-280, 1080, 2, true), listOf(l.left, r.left, n, p.isPeeking))
        // The right dispatch reverses this: the left drawer goes back to -300 and the right peeks
        // to 1060, with no further cancels.
        R.run(); assertEquals(listOf(-300, 1060, 2), listOf(l.left, r.left, n))
        d.lockModes[l] = 1; L.run()
        d.lockModes.clear(); l.offsetLeftAndRight(300)
        R.run(); L.run()
        // With the lock cleared, a fully open left drawer at 0 stays put and the right keeps its
        // 1060 peek.
        assertEquals(listOf(0, 1060), listOf(l.left, r.left))
    }

    @Test fun other() {
        val h = ViewHolderHost(app); val d = StateListDrawable()
        h.background = d; d.state = intArrayOf(1); h.pendingRunnable = Runnable {}; DispatchTask(99, h).run()
        assertNull(h.pendingRunnable)
        // The dispatch clears the pending runnable and gives the background the view's own
        // drawableState array.
        assertSame(h.drawableState, d.state)
    }
}

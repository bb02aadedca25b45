/*
 * Checks how a DispatchTask with id 3 sizes and places a CameraSurfaceView's child for several
 * scale types, and that a DispatchTask with id 4 invokes a SessionTask handler once.
 */
package app.dispatch

import android.view.View
import android.widget.FrameLayout
import camerasession.SessionTask
import com.tencent.cloud.huiyansdkface.wecamera.view.CameraSurfaceView
import geometry.PreviewSize
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CameraPreviewTest {
    /**
     * Lays out a 1080-wide view of height h with one 1x1 child, sets the scale type and preview
     * info, runs DispatchTask 3 and returns the child's size and margins.
     */
    fun lay(t: Int, h: Int, pw: Int = 720, ph: Int = 1280, rot: Int = 0) = CameraSurfaceView(RuntimeEnvironment.getApplication()).run {
        addView(View(context), 1, 1)
        layout(0, 0, 1080, h)
        scaleType = t
        previewInfo = CameraSurfaceView.PreviewInfo(PreviewSize(pw, ph), rot, 0)
        DispatchTask(3, this).run()
        with(getChildAt(0).layoutParams as FrameLayout.LayoutParams) { "${width}x$height $leftMargin,$topMargin" }
    }

    @Test fun job3ScalesChild() {
        // A 720x1280 preview filling 1800 px of height scales by 1.40625 to 1012 wide, centred at
        // (1080 - 1012) / 2 = 34.
        assertEquals("1012x1800 34,0", lay(2, 1800))
        // The 90 degree rotation turns the 1280x720 preview upright before scaling.
        assertEquals("1124x2000 -22,0", lay(5, 2000, 1280, 720, 90))
        // Scale type 0 leaves the child at its 1x1 size.
        assertEquals("1x1 0,0", lay(0, 1800))
    }

    @Test fun startAndEndPin() {
        // Filling the width scales by 1.5 to 1280 * 1.5 = 1920 tall. Types 1 and 4 pin the top,
        // type 3 sits at 2000 - 1920 = 80, and type 6 at 1800 - 1920 = -120.
        assertEquals("1080x1920 0,0", lay(1, 2000))
        assertEquals("1080x1920 0,80", lay(3, 2000))
        assertEquals("1080x1920 0,0", lay(4, 1800))
        assertEquals("1080x1920 0,-120", lay(6, 1800))
    }

    @Test fun job4CallsHandler() {
        var n = 0
        DispatchTask(4, SessionTask { n++ }).run()
        assertEquals(1, n)
    }
}

// Stand-in for the camera SDK's preview container view: only the members this project calls.
package com.tencent.cloud.huiyansdkface.wecamera.view

import android.content.Context
import android.graphics.Rect
import android.widget.FrameLayout
import geometry.PreviewSize

class CameraSurfaceView(context: Context) : FrameLayout(context) {
    var scaleType = 0
    lateinit var previewInfo: PreviewInfo
    var childRect = Rect()

    class PreviewInfo(val size: PreviewSize, val rotation: Int, val displayRotation: Int)
}

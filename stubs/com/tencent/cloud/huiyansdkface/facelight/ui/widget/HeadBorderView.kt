// Stand-in for the Tencent face SDK's HeadBorderView: only the members this project calls.
package com.tencent.cloud.huiyansdkface.facelight.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View

class HeadBorderView(context: Context) : View(context) {
    val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    init {
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = 8f
    }

    fun setBorderColor(color: Int) {
        paint.color = color
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val h = paint.strokeWidth / 2
        canvas.drawOval(h, h, width - h, height - h, paint)
    }
}

// Stand-in for Material Components TextInputLayout: only the members this project calls.
package com.google.android.material.textfield

import android.content.Context
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout

open class TextInputLayout(context: Context) : LinearLayout(context) {
    val endLayout = EndLayout(context)

    init {
        addView(endLayout)
    }

    class EndLayout(context: Context) : FrameLayout(context) {
        val endIconView = ImageButton(context)

        init {
            addView(endIconView)
        }
    }
}

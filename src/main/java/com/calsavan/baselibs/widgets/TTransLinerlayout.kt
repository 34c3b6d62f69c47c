/*
 * LinearLayout whose horizontal position is set as a fraction of its own width through fructionX.
 * The width is recorded in onSizeChanged. Until a size is known, any fraction places the view at x
 * = 0.
 */
package com.calsavan.baselibs.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

class TTransLinerlayout : LinearLayout {
    private var screenWidth: Int = 0

    var fructionX: Float = 0.toFloat()
        set(xFruction) {
            field = xFruction
            // For a width of 400, a fraction of 0.5 gives x = 200. A fraction set before layout is
            // not re-applied once the size arrives.
            x = if (screenWidth > 0)
                xFruction * screenWidth
            else
                0f
        }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context) : super(context)

    override fun onSizeChanged(w: Int, h: Int, oldW: Int, oldh: Int) {
        screenWidth = w

        super.onSizeChanged(w, h, oldW, oldh)
    }
}

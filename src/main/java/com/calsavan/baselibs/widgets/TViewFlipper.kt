/*
 * ViewFlipper that applies caller-chosen animation resources for each direction and can stop at
 * the ends instead of wrapping around. setAnims stores four resource ids. showNext and
 * showPrevious load them through TSysGlobalData.context on every move, then flip, then pass the
 * new displayedChild to onChangePage. With setIsCycle(false), showNext does nothing on the last
 * child and showPrevious does nothing on the first.
 */
package com.calsavan.baselibs.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.ViewFlipper
import com.calsavan.baselibs.tools.TSysGlobalData
import com.calsavan.baselibs.tools.TTools

class TViewFlipper : ViewFlipper {

    interface TIChoosePage {
        fun cbAfterChoose(index: Int)
    }

    var onChangePage: TIChoosePage? = null

    /**
     * Animation resource ids, 0 until setAnims is called.
     */
    private var showNextIn: Int = 0
    private var showNextOut: Int = 0
    private var showPreIn: Int = 0
    private var showPreOut: Int = 0


    private var isCycle = true

    constructor(context: Context) : super(context) {}

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {}

    fun setAnims(showNextIn: Int, showNextOut: Int, showPreIn: Int, showPreOut: Int) {
        this.showNextIn = showNextIn
        this.showNextOut = showNextOut
        this.showPreIn = showPreIn
        this.showPreOut = showPreOut
    }

    override fun showNext() {
        // When cycling is off, this blocks the wrap from the last child back to the first.
        if (isCycle || displayedChild != childCount - 1) {
            try {
                // If loading an animation fails, the error is only logged and the flip still
                // happens.
                setInAnimation(TSysGlobalData.context, showNextIn)
                setOutAnimation(TSysGlobalData.context, showNextOut)
            } catch (e: Exception) {
                TTools.javaErr(e)
            }

            super.showNext()
            if (onChangePage != null) {
                // Runs after the flip, so the index is the new child: with 3 children and cycling
                // on, going next from index 2 reports 0.
                onChangePage!!.cbAfterChoose(displayedChild)
            }
        }
    }

    override fun showPrevious() {
        // When cycling is off, this blocks the wrap from the first child to the last.
        if (isCycle || displayedChild != 0) {
            try {
                setInAnimation(TSysGlobalData.context, showPreIn)
                setOutAnimation(TSysGlobalData.context, showPreOut)
            } catch (e: Exception) {
                TTools.javaErr(e)
            }

            super.showPrevious()
            if (onChangePage != null) {
                onChangePage!!.cbAfterChoose(displayedChild)
            }
        }
    }

    fun setIsCycle(isCycle: Boolean) {
        this.isCycle = isCycle
    }


}

/*
 * Abstract base fragment that logs each resume and pause through TTools.javaDeb and forwards them
 * to the empty onTResume and onTPause hooks. It also provides a lazily derived tag, a default key
 * handler and an empty-field check that shows a toast.
 */
package com.calsavan.baselibs.widgets

import android.app.Fragment
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.calsavan.baselibs.tools.TTools

abstract class TBaseFragment : Fragment() {

    protected var fView: View? = null

    /**
     * The first read of an empty tag stores the fragment's runtime class name, and later reads
     * return that cached value.
     */
    var sfTag: String = ""
        get() {
            if (field.isEmpty()) {
                field = this.javaClass.name
            }
            return field
        }
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override
    fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        TTools.javaDeb("-----onResume : $this")
        onTResume()
    }

    override fun onPause() {
        super.onPause()
        TTools.javaDeb("-----onPause : $this")
        onTPause()
    }

    fun onTResume() {

    }

    fun onTPause() {

    }

    /**
     * By default every key event is reported as consumed.
     */
    open fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return true
    }

    /**
     * Returns true and shows a toast of info followed by a "must not be empty" message when the
     * view is null or its text is empty; otherwise returns false without a toast.
     */
    protected fun isNull(tview: TextView?, info: String): Boolean {
        if (tview == null || tview.text == null || "" == tview.text.toString()) {
            ToastUtils.getInstance().showToast("${info}不能为空")
            return true
        }
        return false
    }
}

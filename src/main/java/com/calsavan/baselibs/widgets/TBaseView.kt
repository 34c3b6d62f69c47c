/*
 * Abstract base view that loads background bitmaps from storage and records each one in
 * need2Recycles. onTDestroy clears the child views of a ViewGroup held in view, recycles every
 * recorded bitmap, and then drops the view reference. The constructors differ in which context,
 * activity and parent fields they fill in.
 */
package com.calsavan.baselibs.widgets

import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.calsavan.baselibs.tools.TFileTools
import com.calsavan.baselibs.tools.TSysGlobalData
import com.calsavan.baselibs.tools.TTools
import java.io.File

/**
 * 自定义view控件基类
 * 1.盛放recycle资源类集合
 *
 */
abstract class TBaseView : View {
    var view: View? = null
    var parentView: ViewGroup? = null
    protected var vContext: Context? = null
    protected var activity: Activity? = null
    protected var inflater: LayoutInflater? = null
    /**
     * Holds objects to free in recyleRes. Only Bitmap entries are recycled there, and the list is
     * emptied afterwards.
     */
    protected var need2Recycles: ArrayList<Any> = ArrayList()

    /**
     * This is the only constructor that sets vContext and inflater. The activity variants delegate
     * to it.
     */
    constructor(context: Context) : super(context) {
        this.vContext = context
        this.inflater = LayoutInflater.from(context)
    }

    /**
     * Inflation from XML bypasses the context constructor, so vContext and inflater stay null
     * here.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, activity: Activity) : this(context) {
        this.activity = activity
    }

    constructor(context: Context, activity: Activity, parentView: ViewGroup) : this(context) {
        this.activity = activity
        this.parentView = parentView
    }

    fun onTResume() {

    }

    protected fun init() {

    }

    /**
     * When picPath names an existing file, it is decoded with getBitmapFromSDcardPath. A failure
     * is logged and null is returned. Any other string goes to getBitmapFromSDcard instead. A
     * non-null bitmap is registered for recycling before it is wrapped.
     */
    protected fun getTDrawable(picPath: String): Drawable? {
        var res: Drawable? = null
        val pic = File(picPath)
        var bitmap: Bitmap?
        if (pic.isFile) {
            try {
                bitmap = TFileTools.getBitmapFromSDcardPath(picPath)
            } catch (e: Exception) {
                TTools.javaErr(e)
                return res
            }

        } else {
            bitmap = TFileTools.getBitmapFromSDcard(picPath)
        }
        if (bitmap != null) {
            need2Recycles.add(bitmap)
            // Throws if TSysGlobalData.context has not been set, for example by a TBaseActivity's
            // onCreate.
            res = BitmapDrawable(TSysGlobalData.context!!.resources, bitmap)
        }
        return res
    }


    /**
     * @description 设置具体layout布局的背景

     * @param picPath
     * *            背景图片在sd卡存储的路径
     * *
     * @param viewGroup
     * *            要设置背景的layout view
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    protected fun setTBackground(picPath: String, viewGroup: View) {
        // A null drawable leaves the existing background untouched.
        val backDrawable = this.getTDrawable(picPath)
        if (backDrawable != null) {
            viewGroup.background = backDrawable
        }
    }

    fun onTPause() {

    }

    /**
     * @description 释放资源, 回收need2Recycles中登记的Bitmap并清空集合
     * * onTDestroy()调用
     */
    protected fun recyleRes() {
        for (obj2Recycle in need2Recycles) {
            val c = Bitmap::class.java
            if (c.isAssignableFrom(obj2Recycle.javaClass)) {
                TFileTools.recyleBitmap(obj2Recycle as Bitmap)
            }
        }
        need2Recycles.clear()
    }

    fun onTDestroy() {
        // Child views are detached before recyleRes runs, so no child still attached here can draw
        // a bitmap after it is recycled.
        if (this.view != null && ViewGroup::class.java.isAssignableFrom(this.view!!.javaClass)) {
            try {
                val vgroup = this.view as ViewGroup?
                vgroup!!.removeAllViews()
            } catch (e: Exception) {
                TTools.javaErr(e)
            }

        }
        this.recyleRes()
        this.view = null
    }

    /**
     * -1 is the default result for key events that a subclass does not handle.
     */
    open fun onTKeyDown(keyCode: Int, event: KeyEvent): Int {
        return -1
    }
}

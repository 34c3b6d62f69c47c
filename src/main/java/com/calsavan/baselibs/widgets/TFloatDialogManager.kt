/*
 * Shows caller-supplied views as stacked overlay dialogs inside one draggable system-level window.
 * The first getInstance call stores the context and WindowManager before the constructor builds
 * the window params, which are sized from the FloatView singleton. addDialog attaches FloatView to
 * the window manager the first time, then wraps each view in a TWarningDialog with a dimmed
 * backdrop, a close button and a countdown. A background thread posts one message per second to a
 * handler that updates the label and removes the dialog at zero. Dragging the FloatView calls
 * move, which shifts the window by updating the shared params.
 */
package com.calsavan.baselibs.widgets

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.PixelFormat
import android.graphics.Typeface
import android.os.Handler
import android.os.Message
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

class TFloatDialogManager private constructor() {
    companion object {
        /**
         * Shared state, set only by the first getInstance call; contexts passed in later calls are
         * ignored.
         */
        private var manager: TFloatDialogManager? = null
        private var winManager: WindowManager? = null
        private var context: Context? = null

        @Synchronized
        fun getInstance(context: Context): TFloatDialogManager {
            if (manager == null) {
                // The context has to be stored before the constructor runs, because the
                // constructor's initParm dereferences it with !!.
                TFloatDialogManager.context = context
                winManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                manager = TFloatDialogManager()
            }
            return manager!!
        }
    }

    /**
     * Window params created once in initParm and reused by addView and by every move.
     */
    private var params: WindowManager.LayoutParams? = null
    /**
     * One dialog entry: a full-size dimmed backdrop, the content centred on it, and a top-right
     * group holding the countdown label and the close button.
     */
    class TWarningDialog(context:Context):RelativeLayout(context){
        private var dismissTime = 10
        private val ID_BT_CLOSE = 1
        private var tvExitTime: TextView? = null
        private var btClose:Button? = null
        /**
         * Seconds elapsed, written by the countdown thread and read by the handler on the
         * handler's thread.
         */
        private var currTime = 0
        var twContext:Context? = null
        var showText = ""
        init {
            twContext = context
        }

        /**
         * Builds the layout and starts the countdown, so it must be called exactly once, before
         * the dialog is added to FloatView.
         */
        fun init(dialogView:TBaseView,disTime:Int){
            dismissTime = disTime

            // The half-transparent black backdrop fills the whole FloatView.
            val lpBack = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            layoutParams = lpBack
            setBackgroundColor(0x7f000000)
            val lpInfo = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            lpInfo.addRule(RelativeLayout.CENTER_IN_PARENT)
            dialogView.layoutParams  = lpInfo
            val llShowDialog = LinearLayout(twContext)
            llShowDialog.layoutParams = (lpInfo)
            addView(llShowDialog)
            llShowDialog.addView(dialogView.view)

            val llExit = LinearLayout(twContext)
            val llp = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            llp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            llp.addRule(RelativeLayout.ALIGN_PARENT_TOP)
            llExit.layoutParams = (llp)
            llExit.orientation = LinearLayout.HORIZONTAL
            llExit.gravity = Gravity.CENTER
            llExit.isFocusable = true
            // The group itself takes focus and does not pass it to its children.
            llExit.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
            addView(llExit)
            tvExitTime = TextView(getContext())
            tvExitTime!!.setTextColor(Color.WHITE)
            tvExitTime!!.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18F)
            llExit.addView(tvExitTime)
            btClose = Button(twContext)
            btClose!!.id = ID_BT_CLOSE
            btClose!!.setBackgroundColor(Color.TRANSPARENT)
            btClose!!.setTextColor(Color.RED)
            btClose!!.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18F)
            btClose!!.setText("X")
            btClose!!.setTypeface(null, Typeface.BOLD)
            btClose!!.gravity = Gravity.CENTER
            // Closing goes through the manager singleton, which forwards to
            // FloatView.removeDialog.
            btClose!!.setOnClickListener(object : OnClickListener {
                override fun onClick(view: View) {
                    TFloatDialogManager.getInstance(twContext!!).removeDialog(
                        this@TWarningDialog
                    )
                }
            })
            llExit.addView(btClose)
            // 开始倒数
            currTime = 0
            // The loop runs dismissTime + 1 times, sleeping one second and posting an empty
            // message each time. With dismissTime 10, currTime runs from 0 to 10, giving 11 ticks.
            // An interrupt still advances the count.
            Thread(object:Runnable{
                override fun run() {
                    var msg: Message
                    currTime = 0
                    while (currTime <= dismissTime) {
                        try {
                            Thread.sleep(1000)
                            msg = Message()
                            handlerShowToast.sendMessage(msg)
                        } catch (ie: InterruptedException) {
                            ie.printStackTrace()
                        }
                        currTime++
                    }
                }
            }).start()
        }

        /**
         * The no-argument Handler binds to the looper of the thread that constructs this view, so
         * UI updates run there.
         */
        @SuppressLint("HandlerLeak")
        var handlerShowToast: Handler = object : Handler() {
            override fun handleMessage(msg: Message) {
                // With dismissTime 10 and currTime 3, the label shows 7. Once currTime reaches 10,
                // leftTime is 0 and the dialog removes itself.
                val leftTime = dismissTime - currTime
                if (leftTime > 0) {
                    tvExitTime!!.text = "$leftTime 秒后关闭"
                } else {
                    TFloatDialogManager.getInstance(twContext!!).removeDialog(
                        this@TWarningDialog
                    )
                }
            }
        }


    }

    /**
     * Singleton container that is the actual overlay window. It holds every live TWarningDialog
     * and hides itself once none remain.
     */
    class FloatView private constructor(context: Context?, attrs: AttributeSet?) :
        RelativeLayout(context, attrs) {
        /**
         * Fixed to 400 by 400 pixels in initView, then copied into the window params.
         */
        var mWidth = 0
        var mHeight = 0
        private var preX = 0
        private var preY = 0
        private var x = 0
        private var y = 0
        var fContext: Context? = null
        private val arrDialogs = ArrayList<TWarningDialog>()

        /**
         * Dragging uses raw screen coordinates and passes the change since the previous event. For
         * example, a press at (100,200) followed by a move to (110,195) moves the window by
         * (10,-5).
         */
        override fun onTouchEvent(event: MotionEvent): Boolean {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    preX = event.rawX.toInt()
                    preY = event.rawY.toInt()
                }
                MotionEvent.ACTION_MOVE -> {
                    x = event.rawX.toInt()
                    y = event.rawY.toInt()
                    manager!!.move(this, x - preX, y - preY)
                    preX = x
                    preY = y
                }
                else -> {
                }
            }
            // The backdrop is not clickable, so super returns false; taking the press is what
            // makes the moves of a drag arrive.
            super.onTouchEvent(event)
            return true
        }

            /**
             * This runs before the one-argument constructor's body, so initView runs again there
             * and sets the same values.
             */
            init {
            fContext = context
            initView()
        }


        private constructor(context: Context?) : this(context, null) {
            initView()
        }

        private fun initView() {
            mWidth = 400
            mHeight = 400
            // Inside a RelativeLayout subclass, LayoutParams resolves to
            // RelativeLayout.LayoutParams.
            val lp = LayoutParams(mWidth, mHeight)
            layoutParams = lp
            setBackgroundColor(Color.TRANSPARENT)
        }

        /**
         * The window is hidden rather than detached, so the next addDialog finds a parent and only
         * has to make it visible again.
         */
        fun removeDialog(dialog:TWarningDialog){
            removeView(dialog)
            arrDialogs.remove(dialog)
            if(arrDialogs.size<=0){
                visibility = View.GONE
            }
        }
        /**
         * New dialogs are added last, so they draw above the earlier ones.
         */
        fun addDialog(dialog:TBaseView,dissmisTime:Int){
            visibility = View.VISIBLE
            var twd = TWarningDialog(fContext!!)
            arrDialogs.add(twd)
            twd.init(dialog,dissmisTime)
            addView(twd)
        }

        companion object {
            private var fv: FloatView? = null
            /**
             * The first context wins; later calls return the same view.
             */
            fun getInstance(context: Context): FloatView {
                if (fv == null) {
                    fv = FloatView(context)
                }
                return fv as FloatView
            }
        }
    }

    /**
     * Only the FloatView singleton is moved. Its x and y are offsets from the centre position set
     * by the CENTER gravity.
     */
    private fun move(view: View, delatX: Int, deltaY: Int) {
        if (view === FloatView.getInstance(context!!)) {
            params!!.x = params!!.x + delatX
            params!!.y = params!!.y + deltaY
            winManager!!.updateViewLayout(view, params)
        }
    }

    private fun initParm() {
        if (params == null) {
            params = WindowManager.LayoutParams()
            params!!.type = WindowManager.LayoutParams.TYPE_PHONE
            params!!.format = PixelFormat.RGBA_8888
            // The window never takes focus, and touches outside it pass through to the windows
            // behind.
            params!!.flags = (WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)
            params!!.gravity = Gravity.CENTER
            // Reading the size creates the FloatView singleton during the manager's construction.
            params!!.width = FloatView.getInstance(context!!).mWidth
            params!!.height = FloatView.getInstance(context!!).mHeight
        }
    }

    init {
        initParm()
    }

    fun removeDialog(dialog:TWarningDialog) {
        FloatView.getInstance(context!!).removeDialog(dialog)
    }
    @JvmOverloads
    fun addDialog(dialog: TBaseView?,dismissTime:Int = 10) {
        if (dialog != null) {
            // The overlay is attached to the window manager only once; later dialogs reuse it.
            if (FloatView.getInstance(context!!).parent == null) {
                winManager!!.addView(FloatView.getInstance(context!!), params)
            }
            FloatView.getInstance(context!!).addDialog(dialog,dismissTime)
        }
    }
}

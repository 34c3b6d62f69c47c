/*
 * Shows locally stored notice messages as a paged list, newest first, reading PAGE_SIZE rows per
 * query. loadData is the single entry point. Page 0 comes from start-up, pull-to-refresh or a
 * quick double tap on the title; it clears the list and builds a fresh adapter. Higher pages are
 * requested when scrolling stops with the last row visible; they append rows and notify the
 * existing adapter. The adapter holds the same list object as arrMsgs, so appended rows appear
 * once notifyDataSetChanged runs. Tapping a row hands that message to TNoticeMsgItemActivity as a
 * serializable extra.
 */
package com.calsavan.driver.activity.setting

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.BaseAdapter
import android.widget.ListView
import android.widget.TextView

import com.eldero.youdi.driver.R
import com.calsavan.baselibs.tools.TSysGlobalData
import com.calsavan.baselibs.tools.TTools
import com.calsavan.driver.activity.TADriverBaseActivity
import com.calsavan.driver.model.db.TDBNoticeMsg
import com.calsavan.driver.util.TDatabaseTools

class TNoticeMsgActivity : TADriverBaseActivity() {

    /**
     * Rows per query, and also the step used to compute the query offset.
     */
    private val PAGE_SIZE = 20
    /**
     * Index of the last page requested; load-more always asks for currPage + 1.
     */
    private var currPage: Int = 0

    private var msgAdapter: MsgAdapter? = null
    /**
     * The same instance is passed to MsgAdapter, so clearing or appending here changes what the
     * list shows.
     */
    internal var arrMsgs = ArrayList<TDBNoticeMsg>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notice_msg_list)
        initViews()
    }

    private fun initViews() {
        findViewById<TextView>(R.id.tv_title).setText(R.string.settings_btn_notice_msg)
        setBackBt()

        // Counts ACTION_DOWN events to detect a double tap. The counters reset after every second
        // tap whether or not it was fast enough, so the third tap starts a new pair. Returning
        // true consumes the touch.
        findViewById<TextView>(R.id.tv_title).setOnTouchListener { view, motionEvent ->
            if (motionEvent.action == MotionEvent.ACTION_DOWN) {
                count++
                when {
                    count == 1 -> firClick = System.currentTimeMillis()
                    count == 2 -> {
                        secClick = System.currentTimeMillis()
                        // Example: a first tap at 5000 ms and a second at 5700 ms gives 700 <
                        // 1000, so the list reloads; a second tap at 6200 ms does nothing.
                        if (secClick - firClick < 1000) {
                            //执行双击事件
                            loadData(0)
                        }
                        count = 0
                        firClick = 0
                        secClick = 0
                    }
                }
            }
            true
        }

        findViewById<SwipeRefreshLayout>(R.id.sw_msg).setColorSchemeResources(R.color.colorViMain)
        // Pull-to-refresh always restarts from page 0 rather than adding rows.
        findViewById<SwipeRefreshLayout>(R.id.sw_msg).setOnRefreshListener { loadData(0) }

        findViewById<ListView>(R.id.lv_msg).setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
                //滚动到底部
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // Holds only when the final adapter row is on screen, so idle stops in the
                    // middle of the list load nothing.
                    if (view.lastVisiblePosition == view.count - 1) {
                        //加载更多功能的代码
                        loadData(currPage + 1)
                    }
                }
            }

            override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int,
                                  totalItemCount: Int) {
            }
        })
        loadData(0)
    }
    /**
     * Double-tap state used only by the title touch listener above.
     */
    private var count = 0
    private var firClick: Long = 0
    private var secClick: Long = 0

    private fun loadData(page: Int) {
        // The rows are read within this call, so the refresh spinner is stopped at once.
        findViewById<SwipeRefreshLayout>(R.id.sw_msg).isRefreshing = false

        if (page == 0) {
            arrMsgs.clear()
        }
        currPage = page

        var sql = "select * from T_TDBNoticeMsg order by id desc "
        // Example: page 2 gives "limit 40 , 20", the 41st to 60th rows in descending id order.
        sql += "limit ${currPage * PAGE_SIZE} , $PAGE_SIZE"
        val tmpArr = TDatabaseTools.getInstance().selData(sql, TDBNoticeMsg::class.java)
        // A null result leaves the list as it was, but currPage has already moved to the requested
        // page.
        if (tmpArr != null) {
            arrMsgs.addAll(tmpArr)
        }

        // Page 0 replaces the adapter and re-registers the click listener. Other pages rely on
        // msgAdapter from an earlier page-0 load, which initViews guarantees by calling
        // loadData(0) before any scroll can happen.
        if (page == 0) {
            msgAdapter = MsgAdapter(arrMsgs)
            findViewById<ListView>(R.id.lv_msg).setAdapter(msgAdapter)
            findViewById<ListView>(R.id.lv_msg).setOnItemClickListener { parent, view, position, id ->
                onItemNoticeMsgClick(position)
            }
        } else {
            msgAdapter!!.notifyDataSetChanged()
        }
    }

    /**
     * position indexes arrMsgs directly, which matches the row order because the adapter shares
     * this list.
     */
    private fun onItemNoticeMsgClick(position: Int) {
        val tDBNoticeMsg = arrMsgs[position]
        val intentItemNoticeMsg = Intent(this@TNoticeMsgActivity, TNoticeMsgItemActivity::class.java)
        val bundle = Bundle()
        bundle.putSerializable(FLAG_NOTICE_MSG, tDBNoticeMsg)
        intentItemNoticeMsg.putExtras(bundle)
        startActivity(intentItemNoticeMsg)
    }

    override fun recvData(obj: Any) {

    }


    /**
     * A null argument leaves the adapter with its own empty list. The inflater comes from the
     * global context rather than the activity.
     */
    private inner class MsgAdapter(msgs: ArrayList<TDBNoticeMsg>?) : BaseAdapter() {

        internal var msgs = ArrayList<TDBNoticeMsg>()
        internal var inflater: LayoutInflater? = null

        init {
            if (msgs != null) {
                this.msgs = msgs
            }
            inflater = TSysGlobalData.context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        }

        override fun getCount(): Int {
            return msgs.size
        }

        override fun getItem(position: Int): Any {
            return msgs[position]
        }

        override fun getItemId(position: Int): Long {
            // Every row reports id 0, so item ids cannot tell rows apart.
            return 0
        }

        @SuppressLint("InflateParams")
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var convertView = convertView
            // Reuses a recycled row when one is given; otherwise it inflates item_msg without a
            // parent.
            convertView = convertView ?: inflater!!.inflate(R.layout.item_msg, null)
            val holder = getHolder(convertView!!)
            holder.updateView(position)
            return convertView
        }

        /**
         * Caches the ViewHolder in the view tag, so the findViewById lookups run only once per
         * inflated row.
         */
        private fun getHolder(convertView: View): ViewHolder {
            val holder: ViewHolder
            if (convertView.tag == null) {
                holder = ViewHolder(convertView)
                convertView.tag = holder
            } else {
                holder = convertView.tag as ViewHolder
            }
            return holder
        }

        internal inner class ViewHolder(convertView: View) {

            internal var tvTime: TextView = convertView.findViewById<View>(R.id.tvIm_time) as TextView
            internal var tvMsg: TextView = convertView.findViewById<View>(R.id.tvIm_msg) as TextView

            /**
             * Any exception while filling a row, such as an index past the list, is logged instead
             * of crashing the list.
             */
            fun updateView(position: Int) {
                try {
                    val msg = msgs[position]
                    TTools.javaDeb(msg)

                    tvTime.text = msg.time
                    tvMsg.text = msg.txt
                } catch (ex: Exception) {
                    TTools.javaErr(ex)
                }

            }
        }
    }

    companion object {
        /**
         * Extra key shared by both activities for passing the chosen message.
         */
        var FLAG_NOTICE_MSG = "FLAG_NOTICE_MSG"
    }
}

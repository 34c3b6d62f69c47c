/*
 * Displays a driver card's number and balance, plus a paged list of its transaction records
 * filtered by transaction type and month. On start it requests the card info and the first record
 * page through THttpUtils. Replies arrive later in recvData, which tells the two response types
 * apart by class. The type dialog, month picker, pull-to-refresh and scroll-to-bottom listener
 * each change payType, payTime or pageIndex and then call doQueryRecord. PayListAdapter reads the
 * same list that recvData appends to, so new pages reach the screen by adding to that list and
 * notifying the adapter.
 */
package com.calsavan.driver.activity.setting

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.BaseAdapter
import android.widget.TextView

import com.eldero.youdi.driver.R
import com.calsavan.baselibs.tools.TSysGlobalData
import com.calsavan.baselibs.tools.TTools
import com.calsavan.baselibs.widgets.TLoadingDialog
import com.calsavan.baselibs.widgets.ToastUtils
import com.calsavan.driver.activity.TADriverBaseActivity
import com.calsavan.driver.logic.http.THttpUtils
import com.calsavan.driver.model.http.client.TGetDriverCardInfo
import com.calsavan.driver.model.http.client.TGetDriverCardPayRecord
import com.calsavan.driver.model.http.server.TGetDriverCardInfoRes
import com.calsavan.driver.model.http.server.TGetDriverCardPayRecordRes
import com.calsavan.driver.util.TGlobalData
import com.calsavan.driver.widgets.TMonPickerDialog

import kotlinx.android.synthetic.main.activity_show_driver_card_info.*

import java.util.Calendar

class TShowDriverCardInfoActivity : TADriverBaseActivity() {

    /**
     * Labels shown in the type dialog; index i here pairs with PAY_VALUE[i], so both arrays must
     * keep the same length and order.
     */
    private val PAY_ITEMS = arrayOf("入账记录", "消费记录")
    private val PAY_VALUE = arrayOf(6, 7)
    private var payType = PAY_VALUE[0]
    /**
     * Four-digit year followed by a two-digit month with no separator, e.g. "202403"; init sets it
     * before the first query.
     */
    private var payTime = ""
    /**
     * One-based page sent with each record query; a value of 1 or below makes doQueryRecord drop
     * the rows already loaded.
     */
    var pageIndex = 1
    /**
     * Keeps the list it is given rather than copying it, so later changes made through
     * rescontentlist show after notifyDataSetChanged; a null list leaves it with its own empty
     * list.
     */
    private inner class PayListAdapter(msgs: ArrayList<TGetDriverCardPayRecordRes.Rescontentlist>?) : BaseAdapter() {
        internal var msgs: ArrayList<TGetDriverCardPayRecordRes.Rescontentlist> = ArrayList<TGetDriverCardPayRecordRes.Rescontentlist>()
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
            return 0
        }

        @SuppressLint("InflateParams")
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // Reuses a recycled row when the list offers one and inflates
            // item_driver_card_pay_record only when it does not.
            val view: View = convertView ?: inflater!!.inflate(R.layout.item_driver_card_pay_record, null)
            val holder = getHolder(view)
            holder.updateView(position)
            return view
        }

        inner class ViewHolder(convertView: View) {
            internal var tvIdcpr_time: TextView = convertView.findViewById(R.id.tvIdcpr_time) as TextView
            internal var tvIdcpr_place: TextView = convertView.findViewById(R.id.tvIdcpr_place) as TextView
            internal var tvIdcpr_money: TextView = convertView.findViewById(R.id.tvIdcpr_money) as TextView

            fun updateView(position: Int) {
                // A failure while reading the record or setting its text goes to TTools.javaErr,
                // so one bad record does not stop the list from drawing; the row may then keep
                // text from its previous use.
                try {
                    val msg = this@PayListAdapter.msgs[position]
                    tvIdcpr_time.text = "交易时间：${msg.TRANSTIME}"
                    tvIdcpr_place.text = "交易地点：${msg.TRANSADDR}"
                    tvIdcpr_money.text = "交易金额： ${msg.TRANSAMT}"
                } catch (e: Exception) {
                    TTools.javaErr(e)
                }

            }
        }

        /**
         * Stores the ViewHolder in the view's tag, so findViewById runs once per inflated row
         * rather than on every bind.
         */
        private fun getHolder(convertView: View): ViewHolder {
            var holder: ViewHolder? = null
            if (convertView.tag == null) {
                holder = ViewHolder(convertView)
                convertView.tag = holder
            } else {
                holder = convertView.tag as ViewHolder
            }
            return holder
        }
    }

    /* ________________________________________________________________________________________________
       以上为ListView部份
       ------------------------------------------------------------------------------------------------
    */

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_show_driver_card_info)
        init()
    }

    private fun init() {
        findViewById<TextView>(R.id.tv_title).setText("卡片信息")
        setBackBt()

        // Sent first; its reply fills in the card number and balance, separately from the record
        // queries.
        val getDci = TGetDriverCardInfo()
        getDci.aliascode = TGlobalData.driverInfo!!.jykh
        THttpUtils.instance.sendData(getDci)

        btAsdci_payType.text = "交易类型：${PAY_ITEMS[0]}"
        btAsdci_payType.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                AlertDialog.Builder(TSysGlobalData.context)
                        .setTitle("请选择交易类型")
                        .setItems(PAY_ITEMS, object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface, which: Int) {
                                dialog.dismiss()
                                payType = PAY_VALUE[which]
                                pageIndex = 1
                                doQueryRecord()
                                btAsdci_payType.text = "交易类型：${PAY_ITEMS[which]}"
                            }
                        }).show()
            }
        })

        val c = Calendar.getInstance()
        // Calendar months start at 0, so March yields 2 and formats as "202403"; %02d keeps the
        // month at two digits, which the string comparison in doQueryRecord relies on.
        payTime = String.format("%d%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1)
        btAsdci_payTime.text = "交易时间：$payTime"
        btAsdci_payTime.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // The picker opens at the date captured when init ran, not at the last chosen
                // month; only the chosen year and month are used.
                TMonPickerDialog(TSysGlobalData.context
                        , DatePickerDialog.OnDateSetListener { datePicker, y, m, d ->
                    payTime = String.format("%d%02d", y, m + 1)
                    btAsdci_payTime.text = "交易时间：$payTime"
                    pageIndex = 1
                    doQueryRecord()
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show()
            }
        })


        sw_msg.setColorSchemeResources(R.color.colorViMain)
        sw_msg.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                pageIndex = 1
                doQueryRecord()
            }
        })
        lv_msg.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScrollStateChanged(absListView: AbsListView, scrollState: Int) {
                // Asks for the next page only once scrolling stops with the last row visible; its
                // reply is appended after the current rows.
                if (scrollState === AbsListView.OnScrollListener.SCROLL_STATE_IDLE && absListView.lastVisiblePosition === absListView.count - 1) {
                    pageIndex++
                    doQueryRecord()
                }
            }

            override fun onScroll(absListView: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
            }
        })

        // Runs last, so payType, payTime and every listener are set before the first query.
        doQueryRecord()
    }

    /**
     * PayListAdapter holds this same instance, so it must be changed in place with clear and
     * addAll; replacing it would cut the adapter off from updates.
     */
    private var rescontentlist = ArrayList<TGetDriverCardPayRecordRes.Rescontentlist>()
    private fun doQueryRecord() {
        // On a first page, the rows are emptied and redrawn at once, so stale records vanish
        // before the reply comes; the cast allows null because no adapter exists until the first
        // successful reply.
        if (1 >= pageIndex) {
            rescontentlist.clear()
            (lv_msg.adapter as PayListAdapter?)?.notifyDataSetChanged()
        }
        val getRecord = TGetDriverCardPayRecord()
        getRecord.aliascode = TGlobalData.driverInfo!!.jykh
        getRecord.pageindex = pageIndex
        getRecord.transtype = "$payType"
        getRecord.year = payTime
        // String order matches date order because payTime is always a four-digit year plus a
        // two-digit month: "201612" sorts below "201700" and is refused, while "201701" and later
        // are sent.
        if (payTime.compareTo("201700") >= 0) {
            THttpUtils.instance.sendData(getRecord)
            TLoadingDialog.instance.showLoading("正在查询，请稍等")
        } else {
            ToastUtils.instance.showToast("查询时间不得小于2017年")
            // The spinner is stopped here because recvData, which stops it otherwise, gets no
            // reply for a refused query.
            sw_msg.isRefreshing = false
        }
    }

    override fun recvData(obj: Any) {
        if (obj is TGetDriverCardInfoRes) {
            if (!obj.success) {
                ToastUtils.instance.showToast(obj.msg)
            } else {
                tvAsdci_cardNo.text = "驾员卡号：    ${TGlobalData.driverInfo!!.jykh}"
                tvAsdci_cardMoney.text = "卡账户余额：${obj.result.ACCBALANCE} 元"
            }
        } else if (obj is TGetDriverCardPayRecordRes) {
            // The spinner and loading dialog are cleared whether or not the query succeeded.
            sw_msg.isRefreshing = false
            TLoadingDialog.instance.dismiss()
            if (!obj.success) {
                ToastUtils.instance.showToast(obj.msg)
            } else {
                rescontentlist.addAll(obj.result.rescontentlist)
                // The adapter is created on the first successful record reply and wraps
                // rescontentlist; later replies only notify it.
                if (lv_msg.adapter == null) {
                    lv_msg.adapter = PayListAdapter(rescontentlist)
                } else {
                    (lv_msg.adapter as PayListAdapter).notifyDataSetChanged()
                }
            }
        }
    }
}

/*
 * Shows the driver's order history. loadData sends a TGetHisOrder for TGlobalData.sim and shows a
 * loading dialog; it runs once at startup and again on each pull-to-refresh. recvData receives the
 * TGetHisOrderRes, stops the refresh indicator, closes the loading dialog and shows a toast for a
 * failure. On success it passes the rows to showHisorder. Tapping a row opens one of three order
 * screens chosen by the order's state, passing the row item as an extra under
 * TOrdersItem.ORDER_ITEM.
 */
package com.calsavan.driver.activity.setting

import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import android.widget.TextView
import com.eldero.youdi.driver.R
import com.calsavan.baselibs.tools.TTools
import com.calsavan.baselibs.widgets.TLoadingDialog
import com.calsavan.baselibs.widgets.ToastUtils
import com.calsavan.driver.activity.TADriverBaseActivity
import com.calsavan.driver.activity.order.TOrder1Activity
import com.calsavan.driver.activity.order.TOrder2Activity
import com.calsavan.driver.activity.order.TOrder3Activity
import com.calsavan.driver.adapter.TOrdersAdapter
import com.calsavan.driver.logic.http.THttpUtils
import com.calsavan.driver.model.http.client.TGetHisOrder
import com.calsavan.driver.model.http.server.TGetHisOrderRes
import com.calsavan.driver.model.http.server.item.TOrdersItem
import com.calsavan.driver.util.TEnums.ORDER_STATE
import com.calsavan.driver.util.TGlobalData
import com.calsavan.driver.util.TMapUtil

/**
 * 我的订单
 */
class TMyOrdersActivity: TADriverBaseActivity() {
    /**
     * Stays null until the first successful response, and the list has no rows before then. Item
     * clicks therefore reach onOrderClick only after it is set.
     */
    var adapter: TOrdersAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_orders)
        init()
    }

    /**
     * 初始化
     */
    private fun init() {
        findViewById<TextView>(R.id.tv_title).setText(R.string.my_orders_title)
        setBackBt()

        //下拉刷新
        findViewById<SwipeRefreshLayout>(R.id.srl_order).setColorSchemeResources(R.color.colorViMain)
        findViewById<SwipeRefreshLayout>(R.id.srl_order).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                loadData()
            }
        })

        // Loads the first page of data when the screen opens; later loads come from the swipe
        // refresh.
        loadData()

        findViewById<ListView>(R.id.lv_order).setOnItemClickListener(object : AdapterView.OnItemClickListener{
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                onOrderClick(position)
            }
        })
    }

    /**
     * 点击订单
     */
    private fun onOrderClick(position: Int) {
        try {
            // A bad position or a null adapter throws here; the catch below logs it and no screen
            // opens.
            val orderItem: TOrdersItem = adapter!!.orders[position]

            var intent: Intent? = null
            // Executing or accepted orders open TOrder1Activity, but only in test builds or once a
            // location is known. Otherwise the driver gets a toast and stays on this screen.
            if (orderItem.orderstate == ORDER_STATE.ORDER_EXECUTING || orderItem.orderstate == ORDER_STATE.ACCEPT_SUCCESS) {//执行中或已接单
                if (TGlobalData.isTest || TMapUtil.getInstance().hasLocation()) {//测试版或已定位
                    intent = Intent(this, TOrder1Activity::class.java)
                } else {
                    ToastUtils.getInstance().showToast("尚未定位，请稍后再试")
                }
            } else if (orderItem.orderstate == ORDER_STATE.ABOARD) {//已上车
                intent = Intent(this, TOrder2Activity::class.java)
            } else if (orderItem.orderstate == ORDER_STATE.DONE) {//完成
                intent = Intent(this, TOrder3Activity::class.java)
            }

            // Orders in any other state leave intent null, so tapping them does nothing.
            if (intent != null) {
                val bundle = Bundle()
                bundle.putSerializable(TOrdersItem.ORDER_ITEM, orderItem)
                intent.putExtras(bundle)
                startActivity(intent)
            }
        } catch (e: Exception) {
            TTools.javaErr(e)
        }

    }

    /**
     * 获取历史订单
     */
    private fun loadData() {
        val getHisOrder = TGetHisOrder()
        getHisOrder.mobilenumber = TGlobalData.sim
        THttpUtils.getInstance().sendData(getHisOrder)

        // The loading dialog is shown after the request is sent and is closed in recvData when the
        // response arrives.
        TLoadingDialog.getInstance().showLoading(R.string.loading_wait)
    }

    /**
     * 显示历史订单
     */
    private fun showHisorder(hisOrder: TGetHisOrderRes) {
        if (adapter == null) {
            // The first successful response creates the adapter and attaches it to the list.
            adapter = TOrdersAdapter(this, hisOrder.rows)
            findViewById<ListView>(R.id.lv_order).setAdapter(adapter)
        } else {
            // Later responses replace the adapter's rows and refresh the list, keeping the same
            // adapter.
            adapter!!.orders = hisOrder.rows
            adapter!!.notifyDataSetChanged()
        }
    }

    /**
     * Only TGetHisOrderRes is handled; any other object, including request errors, is ignored
     * here.
     */
    override fun recvData(obj: Any) {
        when (obj) {
            is TGetHisOrderRes -> {
                // The refresh indicator is stopped whether or not the request succeeded.
                findViewById<SwipeRefreshLayout>(R.id.srl_order).setRefreshing(false)

                TLoadingDialog.getInstance().dismiss()
                if (!obj.success) {
                    ToastUtils.getInstance().showToast(obj.msg)
                } else {
                    showHisorder(obj)
                }
            }
        }
    }

}

/*
 * Main driver screen that shows ride orders and delivery orders in one list, lets the driver
 * switch order reception on or off over UDP, and reacts to HTTP responses and UDP pushes handled
 * in recvData. onCreate sets up the views, asks for storage permission and requests driver info.
 * onResume and pull-to-refresh send two HTTP requests, one for running ride orders and one for
 * pack orders, and each response replaces its own part of mOrderList, the list the adapter shows.
 * Most UDP pushes just call loadData again, while cancel and aboard messages edit the list in
 * place.
 */
package com.calsavan.driver.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.view.KeyEvent
import android.view.View
import android.widget.AdapterView
import android.widget.TextView
import com.eldero.youdi.driver.R
import com.calsavan.baselibs.tools.TTools
import com.calsavan.baselibs.widgets.TLoadingDialog
import com.calsavan.baselibs.widgets.ToastUtils
import com.calsavan.driver.activity.order.TOrder1Activity
import com.calsavan.driver.activity.order.TOrder2Activity
import com.calsavan.driver.activity.order.TOrder3Activity
import com.calsavan.driver.activity.packs.TDeliveryOrderDetailActivity
import com.calsavan.driver.activity.setting.TSettingActivity
import com.calsavan.driver.adapter.TOrderListAdapter
import com.calsavan.driver.cal.TCalPriceManager
import com.calsavan.driver.logic.http.THttpUtils
import com.calsavan.driver.logic.model.TUdpConnStateChange
import com.calsavan.driver.logic.udp.TUdpManager
import com.calsavan.driver.model.TOrderController
import com.calsavan.driver.model.TShowDeliveryOrderItem
import com.calsavan.driver.model.http.client.TGetDriverInfo
import com.calsavan.driver.model.http.client.TGetPackOrders
import com.calsavan.driver.model.http.client.TGetRunningOrder
import com.calsavan.driver.model.http.server.TGetDriverInfoRes
import com.calsavan.driver.model.http.server.TGetPackOrdersRes
import com.calsavan.driver.model.http.server.TGetRunningOrderRes
import com.calsavan.driver.model.http.server.item.TOrdersItem
import com.calsavan.driver.model.http.server.item.TPackListItem
import com.calsavan.driver.model.udp.client.T0BC2OrderStatusCheckACKMessage
import com.calsavan.driver.model.udp.server.T8B01CenterOrderCreateMessage
import com.calsavan.driver.model.udp.server.T8B09CenterOrderCancelMessage
import com.calsavan.driver.model.udp.server.T8BC1CenterAboardMessage
import com.calsavan.driver.model.udp.server.T8BC2CenterOrderStatusCheckMessage
import com.calsavan.driver.model.udp.server.T8BC3CenterOrderStatusSyncMessage
import com.calsavan.driver.model.udp.server.T8BC4CenterOrderSyncMessage
import com.calsavan.driver.model.udp.server.T8F13CenterResDjRes
import com.calsavan.driver.model.udp.server.TAB03DeliverySSendOrderRes
import com.calsavan.driver.model.udp.server.TAB05DeliverySSyncOrder
import com.calsavan.driver.model.udp.server.TAB06DeliverySSyncOrderStatus
import com.calsavan.driver.util.TEnums
import com.calsavan.driver.util.TGlobalData
import com.calsavan.driver.util.TMapUtil
import com.calsavan.driver.util.TSysUtil
import kotlinx.android.synthetic.main.activity_main.*
import java.text.MessageFormat
import java.util.Calendar

class TMainActivity : TADriverBaseActivity() {
    /**
     * Shared by reference with mAdapter, so every change must be followed by notifyDataSetChanged.
     * Ride orders sit at the front and delivery items (TShowDeliveryOrderItem) after them.
     */
    private var mOrderList = ArrayList<TOrdersItem>()
    private var mAdapter: TOrderListAdapter? = null
    /**
     * Time in milliseconds of the last back press; starting at 0 makes the first press always show
     * the exit hint.
     */
    private var lastBack: Long = 0
    /**
     * Total from the last running-order response, lowered by one for each cancelled match and
     * shown in tv_new_order_number.
     */
    private var grabOrderSize: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // init runs first because it sets the reception toggle from TGlobalData.isRecvOrder, which
        // may start UDP.
        init()

        initPermission()

        getMyInfoApi()
    }

    /*
     * 初始化权限
     */
    private fun initPermission() {
        // Request code 1 is not checked anywhere in this class.
        val REQUEST_EXTERNAL_STORAGE = 1
        val PERMISSIONS_STORAGE = arrayOf(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Only the write permission is checked, but a denial asks for both read and write.
        val permission = ActivityCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
        if (permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE)
        }
    }

    private fun init() {
        // 初始化标题栏按钮
        tv_title.setText(R.string.pub_app_name)
        btn_left.visibility = View.VISIBLE
        btn_left.setImageResource(R.drawable.btn_my_youdi)
        btn_left.setOnClickListener { startTActivity(TMyYoudiActivity::class.java, false) }
        btn_right.visibility = View.VISIBLE
        btn_right.setImageResource(R.drawable.btn_settings)
        btn_right.setOnClickListener { startTActivity(TSettingActivity::class.java, false) }

        // 初始化刷新组件
        srl_order.setColorSchemeResources(R.color.colorViMain,
                android.R.color.holo_blue_light, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_green_light)
        // Pull-to-refresh reloads the date, the reception state and both order lists.
        srl_order.setOnRefreshListener { getRunningOrders() }

        // 初始化是否接单
        tb_receive_order.setOnCheckedChangeListener { _, isChecked ->
            TTools.spSetInfo(TGlobalData.SP_TAG.ST_IS_RECV_ORDER, isChecked.toString())
            if (isChecked) {
                TGlobalData.isRecvOrder = true
                // The loading dialog stays until recvData gets a CONNECTED TUdpConnStateChange.
                TUdpManager.getInstance().initUdp()

                TLoadingDialog.getInstance().showLoading(R.string.udp_message_connecting)
            } else {
                TGlobalData.isRecvOrder = false
                TUdpManager.getInstance().destory()
            }
        }

        // 初始化GPS
        val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val gpsEnable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        // If the GPS provider is off, the system GPS settings are opened.
        if (!gpsEnable) {
            TSysUtil.openGpsSetting(this)
        }

        // 初始化订单组件
        mAdapter = TOrderListAdapter(this, TOrderListAdapter.ShowType.MAIN, mOrderList)
        lv_order.adapter = mAdapter
        lv_order.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ -> onItemOrderClick(position) }

        TTools.javaErr("----初始化出车状态")
        // Setting isChecked fires the listener above only when the value differs from the toggle's
        // current state.
        tb_receive_order.isChecked = TGlobalData.isRecvOrder
    }

    private fun getRunningOrders() {
        refreshTvDate()

        refreshReceiveOrder()

        loadData()

        // The spinner is hidden right after the requests are sent; the loading dialog is dismissed
        // separately when a response arrives.
        srl_order.isRefreshing = false
    }

    private fun refreshTvDate() {
        val calendar = Calendar.getInstance()
        // Calendar.MONTH counts from 0, so March gives 2 and is shown as 3.
        val month = calendar.get(Calendar.MONTH) + 1
        val day = calendar.get(Calendar.DAY_OF_MONTH)
        formatInfo(tv_date, R.string.main_tv_date, month.toString(), day.toString())
    }

    private fun loadData() {
        val runningReq = TGetRunningOrder()
        runningReq.mobilenumber = TGlobalData.sim
        runningReq.ordertype = ""
        THttpUtils.getInstance().sendData(runningReq)

        val getPackOrder = TGetPackOrders()
        getPackOrder.mobilenumber = TGlobalData.sim
        // Three delivery states are joined with commas, so pack orders in any of these states are
        // returned.
        getPackOrder.orderState = TEnums.DELIVERY_ORDER_STATE.GET_ORDER_SUCC.toString() +
                "," + TEnums.DELIVERY_ORDER_STATE.RUNNING +
                "," + TEnums.DELIVERY_ORDER_STATE.PASS_ON_CAR
        THttpUtils.getInstance().sendData(getPackOrder)

        // One dialog covers both requests, and the first response to arrive dismisses it.
        TLoadingDialog.getInstance().showLoading("数据正在加载中，请稍候")
    }

    private fun getMyInfoApi() {
        var getInfo: TGetDriverInfo = TGetDriverInfo()
        getInfo.mobilenumber = TGlobalData.sim
        // The response is handled in recvData, which stores its sjdm as TGlobalData.driverCode.
        THttpUtils.getInstance().sendData(getInfo)
    }


    private fun refreshReceiveOrder() {
        // Falls back to "false" when nothing has been saved yet.
        val strIsRecvOrder = TTools.spGetInfo(TGlobalData.SP_TAG.ST_IS_RECV_ORDER, "false")
        // Changing the toggle here fires its listener, which saves the value again and starts or
        // stops UDP.
        tb_receive_order.isChecked = strIsRecvOrder.toBoolean()
        TGlobalData.isRecvOrder = strIsRecvOrder.toBoolean()
    }

    private fun onItemOrderClick(position: Int) {
        try {
            // Clicks at positions past the end of the list are ignored.
            if (position < mOrderList.size) {
                val orderItem = mOrderList[position]
                // Delivery items open the delivery detail screen with id and state; ride orders
                // pick a screen by their state.
                if (orderItem is TShowDeliveryOrderItem) {
                    val i = Intent(this, TDeliveryOrderDetailActivity::class.java)
                    i.putExtra("id", orderItem.orderid)
                    i.putExtra("state", orderItem.deliveryState)
                    startActivity(i)
                } else {
                    var intent: Intent? = null
                    if (orderItem.orderstate == TEnums.ORDER_STATE.ORDER_EXECUTING || orderItem.orderstate == TEnums.ORDER_STATE.ACCEPT_SUCCESS) {
                        // An executing or accepted order opens TOrder1Activity only once the map
                        // has a location; otherwise a toast is shown and nothing opens.
                        if (TMapUtil.getInstance().hasLocation()) {
                            intent = Intent(this, TOrder1Activity::class.java)
                        } else {
                            ToastUtils.getInstance().showToast("尚未定位，请稍后再试")
                        }
                    } else if (orderItem.orderstate == TEnums.ORDER_STATE.ABOARD) {
                        intent = Intent(this, TOrder2Activity::class.java)
                    } else if (orderItem.orderstate == TEnums.ORDER_STATE.DONE) {
                        intent = Intent(this, TOrder3Activity::class.java)
                    }
                    // States not matched above leave intent null, so the click does nothing.
                    if (intent != null) {
                        val b = Bundle()
                        b.putSerializable(TOrdersItem.ORDER_ITEM, orderItem)
                        intent.putExtras(b)
                        startActivity(intent)
                    }
                }


            }
        } catch (e: Exception) {
            // Any exception is only logged, so a failed click leaves the screen as it was.
            TTools.javaErr(e)
        }

    }

    /**
     * Replaces the ride orders in the list, keeps the delivery items, and records in
     * TOrderController which orders are current and executing.
     */
    fun showOrderList(orderList: List<TOrdersItem>) {
        // 清除约车订单，保留托单
        var item = mOrderList
        run {
            var i = 0
            // item and mOrderList are the same list, so i only advances when nothing is removed.
            // For example, [A, D1, B] becomes [D1,B] at i=0, keeps D1 at i=0 and moves to i=1,
            // then removes B, leaving [D1].
            while (i < item.size) {
                val it = item[i]
                if (it !is TShowDeliveryOrderItem) {
                    mOrderList.remove(it)
                } else i++
            }
        }

        // 添加约车
        mOrderList.addAll(0, orderList)

        // The new ride orders were added at index 0, ahead of the remaining delivery items.
        mAdapter!!.notifyDataSetChanged()

        var hasNowOrder = false
        var hasPreOrder = false
        // Only the first real-time order that is not finished becomes the current order, and only
        // the first booking order that is aboard becomes the executing one; the flags skip later
        // matches.
        for (to in orderList) {
            if (!hasNowOrder && to.ordertype == TEnums.ORDER_TYPE.ORDER_REAL && !isOrderDone(to.orderstate)) {
                TOrderController.getInstance().setCurrentOrderID(to.orderid)
                hasNowOrder = true
            }
            if (!hasPreOrder && to.ordertype == TEnums.ORDER_TYPE.ORDER_BOOKING && isOrderExecuting(to.orderstate)) {
                TOrderController.getInstance().setExecutingOrderID(to.orderid)
                hasPreOrder = true
            }
        }

        // -1 clears the current order id when no matching order was found.
        if (!hasNowOrder) {
            TOrderController.getInstance().setCurrentOrderID(-1)
        }

        if (!hasPreOrder) {
            TOrderController.getInstance().setExecutingOrderID(-1)
        }
    }

    /**
     * These five states count as finished, so such a real-time order is never made current.
     */
    private fun isOrderDone(state: Int): Boolean {
        return (state == TEnums.ORDER_STATE.DONE
                || state == TEnums.ORDER_STATE.APP_ASK_CANCEL_ORDER
                || state == TEnums.ORDER_STATE.CENTER_CANCEL_ORDER
                || state == TEnums.ORDER_STATE.APP_COMPLETE_ORDER
                || state == TEnums.ORDER_STATE.ORDER_EXPIRED)
    }

    /**
     * Only ABOARD counts as executing for booking orders.
     */
    private fun isOrderExecuting(state: Int): Boolean {
        return (state == TEnums.ORDER_STATE.ABOARD)
    }

    /**
     * Mirrors showOrderList: delivery items are removed with the same index loop and the new ones
     * are appended at the end, so ride orders stay in front.
     */
    private fun showPackOrderList(rows: ArrayList<TPackListItem>) {
        var item = mOrderList
        var i = 0
        while (i < item.size) {
            val it = item[i]
            if (it is TShowDeliveryOrderItem) {
                mOrderList.remove(it)
            } else i++
        }

        for (tpi in rows) {
            // dstPlace maps to dest, srcPlace to info and orderstate to deliveryState; ordertime
            // is left blank.
            val toexi = TShowDeliveryOrderItem()
            toexi.orderid = tpi.orderid
            toexi.ordertime = ""
            toexi.deliveryState = tpi.orderstate
            toexi.dest = tpi.dstPlace
            toexi.info = tpi.srcPlace
            mOrderList.add(toexi)
        }

        mAdapter!!.notifyDataSetChanged()
    }

    /**
     * 预估计费
     */
    private fun ctrlRunningOrder(orders: List<TOrdersItem>?) {
        // Price estimation is only managed for the NET vehicle type; for other types this method
        // does nothing.
        if (TEnums.VELTYPE.NET == TGlobalData.velType) {
            if (orders == null || orders.isEmpty()) {
                TCalPriceManager.getInstance().stopCal()
                return
            }
            var isHaveRunningNetOrder = false
            for (tmpOrder in orders) {
                // The first aboard order starts pre-calculation for its id and ends the loop, so
                // at most one order is estimated.
                if (TEnums.ORDER_STATE.ABOARD == tmpOrder.orderstate && TEnums.VELTYPE.NET == TGlobalData.velType) {
                    TCalPriceManager.getInstance().preCalPrice(tmpOrder.orderid)
                    isHaveRunningNetOrder = true
                    break
                }
            }
            // No aboard order stops any running calculation.
            if (!isHaveRunningNetOrder) {
                TCalPriceManager.getInstance().stopCal()
            }
        }

    }

    /**
     * Dispatches on the runtime type of obj; types not listed are ignored.
     */
    override fun recvData(obj: Any) {
        if (obj is TUdpConnStateChange) {
            if (TEnums.TCONN_STATE.CONNECTED == obj.state) {
                TLoadingDialog.getInstance().dismiss()
                ToastUtils.getInstance().showToast("连接成功")
            } else {
                ToastUtils.getInstance().showToast("连接断开")
                // If the toggle was on, unchecking it fires its listener, which saves false and
                // calls destory on the UDP manager.
                tb_receive_order.isChecked = false
                TGlobalData.isRecvOrder = false
            }
        } else if (obj is TGetDriverInfoRes) {
            TGlobalData.driverCode = obj.sjdm
        } else if (obj is TGetRunningOrderRes) {
            TLoadingDialog.getInstance().dismiss()
            if (srl_order.isRefreshing) {
                srl_order.isRefreshing = false
            }
            if (obj.success) {
                val rows = obj.rows
                showOrderList(rows)
                // total comes from the server and may differ from the number of rows.
                grabOrderSize = obj.total
                formatInfo(tv_new_order_number, R.string.main_tv_new_order_number, obj.total.toString())
                ctrlRunningOrder(rows)
            } else {
                ToastUtils.getInstance().showToast(obj.msg)
            }
        } else if (obj is TGetPackOrdersRes) {
            TLoadingDialog.getInstance().dismiss()
            // A failed pack-order response is ignored with no message.
            if (obj.success) {
                showPackOrderList(obj.Rows)
            }
        } else if (obj is T8B01CenterOrderCreateMessage) {
            loadData()
        } else if (obj is T8B09CenterOrderCancelMessage) {
            // Matches are collected first and removed afterwards instead of removing while
            // iterating over mOrderList, and each match lowers grabOrderSize by one.
            val del = ArrayList<TOrdersItem>()
            for (tmp in mOrderList) {
                if (tmp.orderid == obj.orderID) {
                    del.add(tmp)
                    grabOrderSize -= 1
                }
            }
            mOrderList.removeAll(del)
            mAdapter!!.notifyDataSetChanged()
            formatInfo(tv_new_order_number, R.string.main_tv_new_order_number, grabOrderSize.toString())
        } else if (obj is T8BC2CenterOrderStatusCheckMessage) {
            val send = T0BC2OrderStatusCheckACKMessage()
            val list = send.list
            // The reply lists the id and state of every item in the list, delivery items included.
            for (to in mOrderList) {
                val tmp = T0BC2OrderStatusCheckACKMessage.OrderStatusCheckACKMessage()
                tmp.orderID = to.orderid
                tmp.orderStatus = to.orderstate
                list!!.add(tmp)
            }
            TUdpManager.getInstance().send(send)
        } else if (obj is T8BC3CenterOrderStatusSyncMessage) {
            loadData()
        } else if (obj is T8BC4CenterOrderSyncMessage) {
            loadData()

        } else if (obj is T8BC1CenterAboardMessage) {
            // Matching orders are marked aboard locally without reloading from the server.
            for (tmp in mOrderList) {
                if (tmp.orderid == obj.orderID) {
                    tmp.orderstate = TEnums.ORDER_STATE.ABOARD
                    mAdapter!!.notifyDataSetChanged()
                }
            }
        } else if (obj is T8F13CenterResDjRes) {
            // Reloads only when the result equals SUCCESS.
            if (obj.isSuccess == TEnums.SETTINGS.SUCCESS)
                loadData()
        } else if (obj is TAB03DeliverySSendOrderRes) {
            loadData()
        } else if (obj is TAB06DeliverySSyncOrderStatus) {
            loadData()
        } else if (obj is TAB05DeliverySSyncOrder) {
            loadData()
        }
    }

    /**
     * MessageFormat fills the {0}, {1} placeholders of the string resource; refreshTvDate passes
     * month and day, for example "3" and "14".
     */
    private fun formatInfo(tv: TextView, resId: Int, vararg arg: Any) {
        val format = getString(resId)
        tv.text = MessageFormat.format(format, *arg)
    }

    override fun onResume() {
        super.onResume()
        refreshTvDate()
        refreshReceiveOrder()
        // Runs every time the screen becomes visible, including right after onCreate, so the lists
        // reload on each return.
        loadData()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (KeyEvent.KEYCODE_BACK == event.keyCode) {
            // A second back press within 3000 ms quits through TTools.quitPro. A first press, or
            // one after a longer gap, shows a hint and records the time.
            if (System.currentTimeMillis() - lastBack > 3000) {
                ToastUtils.getInstance().showToast("再按一次退出")
                lastBack = System.currentTimeMillis()
            } else {
                TTools.quitPro()
            }
            // The back key is always consumed; other keys go to the base class.
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

}

/*
 * Shows a running order and steers the driver to its destination with AMap navigation, then
 * reports completion to the server over UDP. onCreate wires the navigation listeners and the
 * complete button, reads the order from the launching intent to fill the order fields and money
 * line, and then requests a drive route from the current position to the destination. The route is
 * requested again once the navigation SDK reports it is initialised, and a successful route starts
 * GPS navigation. recvData updates the money line from pricing messages and handles the server's
 * answer to the completion message. Completing is allowed only after TGlobalData.isRecvOrder is
 * set, which this activity sets when the UDP connection reports CONNECTED.
 */
package com.calsavan.driver.activity.order

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.calsavan.baselibs.proto.baseDataType.TEndString

import com.amap.api.navi.AMapNavi
import com.amap.api.navi.AMapNaviListener
import com.amap.api.navi.AMapNaviView
import com.amap.api.navi.AMapNaviViewListener
import com.amap.api.navi.model.AMapLaneInfo
import com.amap.api.navi.model.AMapNaviCross
import com.amap.api.navi.model.AMapNaviInfo
import com.amap.api.navi.model.AMapNaviLocation
import com.amap.api.navi.model.AMapNaviStaticInfo
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo
import com.amap.api.navi.model.AimLessModeCongestionInfo
import com.amap.api.navi.model.AimLessModeStat
import com.amap.api.navi.model.NaviInfo
import com.amap.api.navi.model.NaviLatLng
import com.autonavi.tbt.NaviStaticInfo
import com.autonavi.tbt.TrafficFacilityInfo
import com.eldero.youdi.driver.R
import com.calsavan.baselibs.tools.TTools
import com.calsavan.baselibs.widgets.TLoadingDialog
import com.calsavan.baselibs.widgets.ToastUtils
import com.calsavan.driver.activity.TADriverBaseActivity
import com.calsavan.driver.cal.CalStatusInfo
import com.calsavan.driver.cal.PriceInfo
import com.calsavan.driver.cal.TCalPriceManager
import com.calsavan.driver.logic.model.TUdpConnStateChange
import com.calsavan.driver.logic.udp.TUdpManager
import com.calsavan.driver.model.http.server.item.TOrdersItem
import com.calsavan.driver.model.udp.client.T0B07OrderCompleteMessage
import com.calsavan.driver.model.udp.client.T2BC4NetCheckOutMessage
import com.calsavan.driver.model.udp.client.TSureDjOrder
import com.calsavan.driver.model.udp.server.T8001ServerGenRes
import com.calsavan.driver.util.TEnums
import com.calsavan.driver.util.TGlobalData
import com.calsavan.driver.util.TMapUtil
import com.calsavan.driver.util.TTSController

import java.util.ArrayList
import java.util.Date

/**
 * Implements both navigation listener interfaces, but only route success, init success or failure,
 * and navigation cancel do any work; the other callbacks are empty.
 */
class TOrder2Activity : TADriverBaseActivity(), AMapNaviListener,
    AMapNaviViewListener {
    var mAMapNavi: AMapNavi? = null
    /**
     * Becomes true either in onInitNaviSuccess or when initNaviMap sees
     * TOrder1Activity.isSelfJump, and nothing here sets it back to false. It decides whether
     * initNaviMap shows or dismisses the waiting dialog and which text getNoticeString returns.
     */
    var isNaviReady = false
    /**
     * Created once, on the first initNaviMap call that is not ready, and reused after that with an
     * updated message.
     */
    var progressDialog: ProgressDialog? = null
    var mStartLatlng: NaviLatLng? = null
    var mEndLatlng: NaviLatLng? = null
    /**
     * calculateDriveRoute takes lists, so startNavi clears these and refills each with one point
     * before every route request.
     */
    var mStartList = ArrayList<NaviLatLng>()
    var mEndList = ArrayList<NaviLatLng>()
    /**
     * Kept so a second press replaces the old dialog instead of stacking a new one; the 0x0B07
     * answer in recvData dismisses it.
     */
    var mPdCompleteOrder: ProgressDialog? = null
    var mTtsManager: TTSController? = null
    var mOrder: TOrdersItem? = null
    /**
     * Base money text that CalStatusInfo messages are appended to, so repeated status errors
     * replace each other rather than piling up.
     */
    private var sMoney: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order2)
        // loadData must run before initNaviMap because startNavi reads mOrder to build the
        // destination.
        init(savedInstanceState)
        loadData()
        initNaviMap()
    }

    /**
     * 初始化
     * @param savedInstanceState
     */
    private fun init(savedInstanceState: Bundle?) {
        var titleTv: TextView = findViewById(R.id.tv_title) as TextView
        titleTv.text = getString(R.string.order2_title)
        setBackBt()
        mTtsManager = TTSController.getInstance()
        mAMapNavi = AMapNavi.getInstance(applicationContext)
        // Both this activity and the TTS controller are registered, so both receive the same
        // navigation events.
        mAMapNavi!!.addAMapNaviListener(this)
        mAMapNavi!!.addAMapNaviListener(mTtsManager)
        mAMapNavi!!.setEmulatorNaviSpeed(150)
        (findViewById(R.id.navi_view) as AMapNaviView).onCreate(savedInstanceState)
        (findViewById(R.id.navi_view) as AMapNaviView).setAMapNaviViewListener(this)
        (findViewById(R.id.btn_complete_order) as TextView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                //判断是否接受到了司机端接单通知,确保完成前提
                if (TGlobalData.isRecvOrder) {
                    // The confirmation dialog calls completeOrder only on the positive button; the
                    // negative button just closes it.
                    AlertDialog.Builder(this@TOrder2Activity).setTitle("该订单是否确认完成")
                        .setPositiveButton("确认", object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface?, which: Int) {
                                this@TOrder2Activity.completeOrder()
                            }
                        }).setNegativeButton("取消", null).show()
                } else {
                    //没有收到司机端确认接单操作
                    this@TOrder2Activity.checkReceiveOrder()
                }
            }
        })
    }

    private fun loadData() {
        // getSerializableExtra returns null when the extra is absent, and this non-null cast then
        // throws, so the launching intent must carry the order.
        mOrder = intent.getSerializableExtra(TOrdersItem.ORDER_ITEM) as TOrdersItem
        showOrderDetail()
    }

    /**
     * 显示订单信息
     */
    private fun showOrderDetail() {
        // Any exception while filling the views is logged and stops the remaining fields from
        // being set, including the money line.
        try {
            (findViewById(R.id.tv_type) as TextView).text = TEnums.mapOrderType.get(mOrder!!.ordertype).toString()
            (findViewById(R.id.tv_status) as TextView).text = TEnums.mapOrderState.get(mOrder!!.orderstate).toString()
            (findViewById(R.id.tv_address_from) as TextView).text = mOrder!!.info
            (findViewById(R.id.tv_address_to) as TextView).text = mOrder!!.dest
            showCallFeeAndTip()
        } catch (e: Exception) {
            TTools.javaErr(e)
        }
    }

    private fun showCallFeeAndTip() {
        // While local metering runs, the money line shows the last PriceInfo and sMoney holds the
        // metering error text. Otherwise the line is built from the order's call fee and tip.
        if (TCalPriceManager.getInstance().isCalculating) {
            sMoney = ""
            sMoney = TCalPriceManager.getInstance().getCurrCalState().err
            showLastPrice(TCalPriceManager.getInstance().lastPriceInfo)
        } else {
            val callfee = mOrder!!.callfee
            val tip = mOrder!!.tip
            if (callfee <= 0 && tip <= 0) {
                (findViewById(R.id.tv_money) as TextView).setVisibility(View.INVISIBLE)
            } else {
                // Appends to whatever text the view already holds; for example, callfee 5 and tip
                // 2 add "电召费5元\t小费2元".
                if (callfee > 0) {
                    (findViewById(R.id.tv_money) as TextView).append("电召费" + callfee + "元\t")
                }
                if (tip > 0) {
                    (findViewById(R.id.tv_money) as TextView).append("小费" + tip + "元")
                }
            }
            if (!TGlobalData.isTest) {
                (findViewById(R.id.tv_money) as TextView).setSingleLine()
            }
            // If both amounts are zero or less, the view is hidden but sMoney still takes its
            // current text.
            sMoney = (findViewById(R.id.tv_money) as TextView).text.toString()
        }
    }

    /**
     * A null PriceInfo leaves the line unchanged.
     */
    private fun showLastPrice(obj: PriceInfo?) {
        if (obj != null) {
            (findViewById(R.id.tv_money) as TextView).visibility = View.VISIBLE
            //优先显示价格信息自带的文字
            var showText = obj.showText
            //文字为空或过长时改为显示当前价格
            if (showText == null || showText.isEmpty() || showText.length > 200) {
                showText = ""
                //! 本地计费错误消息
                if (TCalPriceManager.getInstance().getCurrCalState().err.length > 0) {
                    showText = TCalPriceManager.getInstance().getCurrCalState().err
                }
                val str = String.format("%.2f元", obj.sumActprice)
                showText += "当前价格$str"
            }
            // Newlines become spaces so the text stays on one line, since the view may be set to
            // single line.
            showText = showText.replace("\n", " ")
            (findViewById(R.id.tv_money) as TextView).text = showText
        }
    }

    /**
     * 完成订单
     */
    fun completeOrder() {
        if (mPdCompleteOrder != null) {
            mPdCompleteOrder!!.dismiss()
        }
        // The dialog is indeterminate and cancelable; the user can close it without waiting for
        // the server.
        mPdCompleteOrder = ProgressDialog.show(
            this, getString(R.string.pub_dialog_title),
            getString(R.string.pub_dialog_wait_for_center), true, true
        )
        // Designated-driver orders send only a FINISH TSureDjOrder. All other orders send the
        // 0x0B07 complete message, preceded by a checkout message for NET vehicles while metering
        // runs. recvData here dismisses the waiting dialog only for the 0x0B07 answer.
        if (TEnums.ORDER_TYPE.ORDER_DJ == mOrder!!.ordertype) {
            //代驾司机
            val mSureDjOrder = TSureDjOrder()
            mSureDjOrder.sureType = TSureDjOrder.SURE_TYPE.FINISH
            mSureDjOrder.orderID = mOrder!!.orderid
            TUdpManager.getInstance().send(mSureDjOrder)
        } else {
            if (TEnums.VELTYPE.NET == TGlobalData.velType) {
                if (TCalPriceManager.getInstance().isCalculating) {
                    try {
                        //上送结账信息:结束经纬度、总金额、总时间、总里程与计费记录
                        val mNetCheckOrder = T2BC4NetCheckOutMessage()
                        mNetCheckOrder.orderId = mOrder!!.orderid;
                        mNetCheckOrder.driverCode.setFixedStr(TGlobalData.driverCode)
                        // Coordinates are multiplied by TMapUtil.LOCAL_COEFFICIENT_600000 and
                        // truncated to integers for the message.
                        mNetCheckOrder.latitude = (TCalPriceManager.getInstance().lastPriceInfo!!.latitude.times(TMapUtil.LOCAL_COEFFICIENT_600000).toInt())
                        mNetCheckOrder.longitude = (TCalPriceManager.getInstance().lastPriceInfo!!.longitude.times(TMapUtil.LOCAL_COEFFICIENT_600000).toInt())
                        mNetCheckOrder.curTime.setValue(Date())
                        //最后结算价格
                        mNetCheckOrder.tradeAmount.setValue(
                            TCalPriceManager.getInstance().lastPriceInfo?.sumActprice!!
                        )
                        mNetCheckOrder.orderAmount.setValue(mOrder!!.callfee)
                        mNetCheckOrder.time =
                            TCalPriceManager.getInstance().lastPriceInfo!!.sumtime.toInt()
                        mNetCheckOrder.allMoney.setValue(
                            TCalPriceManager.getInstance().lastPriceInfo?.sumprice!!
                        )
                        // The distance is multiplied by 1000 and truncated; for example, 3.2567
                        // becomes 3256.
                        mNetCheckOrder.allDis =
                            (TCalPriceManager.getInstance().lastPriceInfo!!.kilometer * 1000).toInt()
                        mNetCheckOrder.sData =
                            TEndString(TCalPriceManager.getInstance().lastPriceInfo!!.recordData)
                        TUdpManager.getInstance().send(mNetCheckOrder)
                    } catch (e: Exception) {
                        // A failure here, such as a null lastPriceInfo hitting a non-null
                        // assertion, is only logged, and the complete message below is still sent.
                        TTools.javaErr(e)
                    }
                }
            }
            // Sent for every non-designated-driver order, whether or not a checkout message went
            // out.
            val mOrderComplete = T0B07OrderCompleteMessage()
            mOrderComplete.orderID = mOrder!!.orderid
            TUdpManager.getInstance().send(mOrderComplete)
        }
        //停止本地计费
        TCalPriceManager.getInstance().stopCal()
    }


    /**
     * 导航
     */
    private fun initNaviMap() {
        //如果已经是自主跳转了,或导航已初始化,直接初始化设置
        if (TOrder1Activity.isSelfJump || isNaviReady) {
            // Stops any navigation in progress and requests a fresh route from the current
            // position.
            isNaviReady = true
            mAMapNavi!!.stopNavi()
            startNavi()
        }

        // Also re-entered from onInitNaviSuccess with isNaviReady true, where the route is asked
        // for again above and the waiting dialog is dismissed.
        if (isNaviReady) {
            if (progressDialog != null) {
                progressDialog!!.dismiss()
            }
        } else {
            if (progressDialog == null) {
                progressDialog = ProgressDialog.show(
                    this,
                    getString(R.string.navi_title), getNoticeString(),
                    true, true,
                    object : DialogInterface.OnCancelListener {
                        override fun onCancel(dialog: DialogInterface?) {
                            // Cancelling the waiting dialog leaves the activity instead of waiting
                            // for initialisation.
                            progressDialog!!.dismiss()
                            onBackPressed()
                        }
                    })
            } else {
                progressDialog!!.setMessage(getNoticeString())
                progressDialog!!.show()
            }
            // A route is requested even before the SDK reports it is ready; onInitNaviSuccess
            // comes back through this method and requests it again.
            startNavi()
        }
    }

    private fun getNoticeString(): String {
        if (!isNaviReady) {
            return getString(R.string.navi_module_init)
        } else {
            return getString(R.string.navi_locating)
        }
    }

    /**
     * 开始导航
     */
    private fun startNavi() {
        // Without an order there is no destination, so the error is logged and shown as a toast,
        // and the activity backs out.
        if (mOrder == null) {
            TTools.javaErr("---订单信息错误----")
            TTools.javaErr()
            ToastUtils.getInstance().showToast("订单信息错误")
            this@TOrder2Activity.onBackPressed()
            return
        }
        // The start point is the last position held by TMapUtil, and the end point is the order's
        // destlat and destlng.
        val lat = TMapUtil.getInstance().lat
        val lon = TMapUtil.getInstance().lon
        mStartLatlng = NaviLatLng(lat, lon)
        mEndLatlng = NaviLatLng(mOrder!!.destlat, mOrder!!.destlng)
        mStartList.clear()
        mStartList.add(mStartLatlng!!)
        mEndList.clear()
        mEndList.add(mEndLatlng!!)
        TTools.javaDeb("----开始导航 -------- " + mStartLatlng.toString() + " ++++ " + mEndLatlng.toString())
        // Requests a route with no waypoints and strategy 0; the result arrives through
        // onCalculateRouteSuccess or onCalculateRouteFailure.
        mAMapNavi!!.calculateDriveRoute(
            mStartList, mEndList, null, 0
        )
    }

    override fun onCalculateRouteSuccess() {
        // Starts real GPS navigation on the route just calculated.
        mAMapNavi!!.startNavi(AMapNavi.GPSNaviMode)
    }

    override fun onCalculateRouteFailure(code: Int) {}

    override fun onEndEmulatorNavi() {

    }

    override fun onArrivedWayPoint(arg0: Int) {
    }

    override fun onArriveDestination() {
    }

    override fun onArriveDestination(staticInfo: NaviStaticInfo?) {

    }

    override fun onArriveDestination(staticInfo: AMapNaviStaticInfo?) {
    }

    override fun onCalculateMultipleRoutesSuccess(arg0: IntArray?) {

    }

    override fun onGpsOpenStatus(arg0: Boolean) {

    }

    override fun onNaviInfoUpdate(naviInfo: NaviInfo?) {

    }

    override fun onTrafficStatusUpdate() {
    }

    override fun updateAimlessModeCongestionInfo(arg0: AimLessModeCongestionInfo?) {
    }

    override fun updateAimlessModeStatistics(arg0: AimLessModeStat?) {
    }

    override fun onGetNavigationText(arg0: Int, arg1: String?) {
    }

    override fun onInitNaviFailure() {
        // Only a toast is shown; the waiting dialog stays until the user cancels it.
        ToastUtils.getInstance().showToast("初始化导航失败")
    }

    override fun onInitNaviSuccess() {
        // The flag must be set before re-entering initNaviMap so it takes the ready branches,
        // which request the route and dismiss the dialog.
        isNaviReady = true
        initNaviMap()
    }

    override fun onLocationChange(location: AMapNaviLocation?) {
    }

    override fun onNaviInfoUpdated(naviInfo: AMapNaviInfo?) {
    }

    override fun onReCalculateRouteForYaw() {
    }

    override fun onStartNavi(arg0: Int) {
    }

    override fun notifyParallelRoad(arg0: Int) {
    }

    override fun onReCalculateRouteForTrafficJam() {
    }

    override fun OnUpdateTrafficFacility(arg0: AMapNaviTrafficFacilityInfo?) {

    }

    override fun OnUpdateTrafficFacility(arg0: TrafficFacilityInfo?) {

    }

    override fun OnUpdateTrafficFacility(arg0: Array<out AMapNaviTrafficFacilityInfo>?) {

    }


    override fun onNaviCancel() {
        // Cancelling navigation closes the order screen.
        finish()
    }


    override fun onScanViewButtonClick() {
    }


    override fun showLaneInfo(
        arg0: Array<out AMapLaneInfo>?,
        arg1: ByteArray?,
        arg2: ByteArray?
    ) {
    }

    override fun hideLaneInfo() {
    }

    override fun onNaviMapMode(arg0: Int) {
    }

    override fun onNaviTurnClick() {
    }


    override fun showCross(arg0: AMapNaviCross?) {

    }

    override fun hideCross() {
    }

    override fun recvData(obj: Any) {
        // CONNECTED closes the shared loading dialog and sets isRecvOrder, which lets the complete
        // button open its confirmation dialog.
        if (obj is TUdpConnStateChange) {
            if (TEnums.TCONN_STATE.CONNECTED == obj.state) {
                TLoadingDialog.getInstance().dismiss()
                TGlobalData.isRecvOrder = true
                ToastUtils.getInstance().showToast("连接成功")
            }
        } else if (obj is T8001ServerGenRes) {
            //0x0B07: 订单完成消息的应答
            if (obj.ansId.toInt() == 0x0B07) {
                // The waiting dialog is dismissed whatever the result; result 0 closes the screen,
                // and any other value shows a failure toast.
                if (mPdCompleteOrder != null) {
                    mPdCompleteOrder!!.dismiss()
                }
                if (obj.result.toInt() == 0) {
                    finish()
                } else {
                    ToastUtils.getInstance().showToast(
                        getString(R.string.udp_message_ack_order_complete_failed)
                    )
                }
            }
        } else if (obj is CalStatusInfo) {
            (findViewById(R.id.tv_money) as TextView).visibility = View.VISIBLE
            // Builds the text from sMoney instead of the view's current text, so each new status
            // replaces the previous error line.
            val showText = sMoney + "\n" + obj.err
            (findViewById(R.id.tv_money) as TextView).text = showText
        } else if (obj is PriceInfo) {
            //显示最新的价格
            showLastPrice(obj)
        }
    }

    override fun onNaviSetting() {
    }

    override fun onNextRoadClick() {
    }

    override fun onLockMap(arg0: Boolean) {

    }

    override fun onNaviBackClick(): Boolean {
        return false
    }

    override fun onNaviViewLoaded() {
    }

    override fun onResume() {
        super.onResume()
        (findViewById(R.id.navi_view) as AMapNaviView).onResume()
    }

    override fun onPause() {
        super.onPause()
        (findViewById(R.id.navi_view) as AMapNaviView).onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        (findViewById(R.id.navi_view) as AMapNaviView).onDestroy()
        // Stops navigation and releases the AMapNavi instance obtained in init.
        mAMapNavi!!.stopNavi()
        mAMapNavi!!.destroy()
    }

}

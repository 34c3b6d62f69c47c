/*
 * Shows one delivery order's details, lets the driver cancel the order, confirm pickup or finish
 * delivery, and runs in-app driving navigation toward the current target. The order id comes from
 * the launching intent. onResume and server sync pushes send an HTTP detail request, and the reply
 * reaches recvData, which passes it to flushOrderState. flushOrderState stores the detail, fills
 * the views, rebinds the action button by order state, and then either starts route calculation
 * through startNavi or stops navigation and shows rating stars. Cancel, pickup and finish actions
 * go out as UDP messages, each followed by a delayed re-fetch through wait2GetOrderState.
 */
package com.calsavan.driver.activity.packs

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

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
import com.calsavan.baselibs.proto.baseDataType.TBCD
import com.calsavan.driver.activity.TADriverBaseActivity
import com.calsavan.driver.logic.http.THttpUtils
import com.calsavan.driver.logic.udp.TUdpManager
import com.calsavan.driver.model.http.client.TGetPackOrderDetail
import com.calsavan.driver.model.http.server.TGetPackOrderDetailRes
import com.calsavan.driver.model.udp.client.T2B03DeliveryCCancelOrder
import com.calsavan.driver.model.udp.client.T2B04DeliveryCRecvPack
import com.calsavan.driver.model.udp.client.T2B05DeliveryCFinishOrder
import com.calsavan.driver.model.udp.server.T8001ServerGenRes
import com.calsavan.driver.model.udp.server.TAB05DeliverySSyncOrder
import com.calsavan.driver.model.udp.server.TAB06DeliverySSyncOrderStatus
import com.calsavan.driver.util.TEnums
import com.calsavan.driver.util.TGlobalData
import com.calsavan.driver.util.TMapUtil
import com.calsavan.driver.util.TTSController

import java.util.Date

/**
 * 外卖订单详情
 *
 */

class TDeliveryOrderDetailActivity : TADriverBaseActivity(), AMapNaviListener,
        AMapNaviViewListener {
    /**
     * Last successful detail reply. Only flushOrderState assigns it; the phone buttons and
     * startNavi read it, and it stays null until the first successful reply.
     */
    private var orderDetail: TGetPackOrderDetailRes? = null
    /**
     * Navigation engine from AMapNavi.getInstance. It is set up in onCreate, told to route in
     * startNavi, and stopped and destroyed in onDestroy.
     */
    private var mAMapNavi: AMapNavi? = null
    private lateinit var mAMapNaviView: AMapNaviView
    private var mStartLatlng: NaviLatLng? = null
    private var mEndLatlng: NaviLatLng? = null
    /**
     * Route endpoint lists that startNavi clears and refills on every call, so each route request
     * carries exactly one start point and one end point.
     */
    private val mStartList = ArrayList<NaviLatLng>()
    private val mEndList = ArrayList<NaviLatLng>()

    /**
     * Order id read from the intent extra "id" in init. It is 0 when the extra is absent, and that
     * value is then sent in every request and UDP message.
     */
    internal var orderId: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_delivery_order_detail)

        // Cancel button. Each of the three dialog buttons dismisses the dialog and calls
        // cancelOrder with its own reason: negative is Accident, positive is Jam, and neutral is
        // Other. flushOrderState shows this button only in the GET_ORDER_SUCC state.
        findViewById<Button>(R.id.btn_right1).setOnClickListener {
            val builder = AlertDialog.Builder(this@TDeliveryOrderDetailActivity)
            builder.setTitle(getString(R.string.pub_dialog_title))
                    .setMessage(getString(R.string.pub_dialog_choose_cancel_reason))
                    .setCancelable(true)
                    .setNegativeButton(getString(R.string.pub_dialog_cancel_reason_accident), DialogInterface.OnClickListener { dialog, _ ->
                        dialog.dismiss()
                        this@TDeliveryOrderDetailActivity.cancelOrder(TEnums.CANCEL_REASON.Accident)

                    })
                    .setPositiveButton(getString(R.string.pub_dialog_cancel_reason_jam), DialogInterface.OnClickListener { dialog, _ ->
                        dialog.dismiss()
                        this@TDeliveryOrderDetailActivity.cancelOrder(TEnums.CANCEL_REASON.Jam)
                    })
                    .setNeutralButton(getString(R.string.pub_dialog_cancel_reason_other), DialogInterface.OnClickListener { dialog, _ ->
                        dialog.dismiss()
                        this@TDeliveryOrderDetailActivity.cancelOrder(TEnums.CANCEL_REASON.Other)
                    })
                    .show()
        }
        // 电话
        val mObjPhone = findViewById<ImageView>(R.id.ivAdod_objPhone)
        // Does nothing until a detail has loaded. After that it dials recvPhone directly with
        // ACTION_CALL, which Android allows only when the app holds the CALL_PHONE permission.
        mObjPhone.setOnClickListener(View.OnClickListener {
            val r = orderDetail ?: return@OnClickListener
            val phoneUri = Uri.parse("tel:" + r.recvPhone)
            val intent = Intent(Intent.ACTION_CALL, phoneUri)
            this@TDeliveryOrderDetailActivity.startActivity(intent)
        })
        val mSrcPhone = findViewById<ImageView>(R.id.ivAdod_srcPhone)
        // Same as the receiver phone button, but dials sendPhone.
        mSrcPhone.setOnClickListener(View.OnClickListener {
            val r = orderDetail ?: return@OnClickListener
            val phoneUri = Uri.parse("tel:" + r.sendPhone)
            val intent = Intent(Intent.ACTION_CALL, phoneUri)
            this@TDeliveryOrderDetailActivity.startActivity(intent)
        })
        //init Amap

        mAMapNavi = AMapNavi.getInstance(applicationContext)
        // Registers two listeners on the shared navigation instance: this activity, whose
        // onCalculateRouteSuccess starts navigation, and the TTSController singleton.
        mAMapNavi!!.addAMapNaviListener(this)
        mAMapNavi!!.addAMapNaviListener(TTSController.getInstance())
        // 模拟导航速度
        mAMapNavi!!.emulatorNaviSpeed = 150
        mAMapNaviView = findViewById<AMapNaviView>(R.id.navimap) as AMapNaviView
        // The navigation view has to receive the activity lifecycle calls. onCreate is here, and
        // onResume, onPause and onDestroy are forwarded below.
        mAMapNaviView.onCreate(savedInstanceState)
        mAMapNaviView.setAMapNaviViewListener(this)
        //init others.
        init()
    }

    /**
     * The navigation view and navigation listener interfaces require all of the following
     * overrides. Most of them are empty, and onNaviBackClick returns false.
     */
    override fun onLockMap(lockMap: Boolean) {


    }

    override fun onNaviBackClick(): Boolean {

        return false
    }

    override fun onNaviCancel() {

    }

    override fun onNaviMapMode(mapMode: Int) {

    }

    override fun onNaviSetting() {

    }

    override fun onNaviTurnClick() {

    }


    override fun onNextRoadClick() {

    }

    override fun onScanViewButtonClick() {

    }

    override fun OnUpdateTrafficFacility(info: AMapNaviTrafficFacilityInfo) {

    }

    override fun OnUpdateTrafficFacility(aMapNaviTrafficFacilityInfos: Array<AMapNaviTrafficFacilityInfo>) {

    }

    override fun OnUpdateTrafficFacility(aMapNaviTrafficFacilityInfo: TrafficFacilityInfo) {

    }
    //////////////////////////////////////////////////导航回调///////////////////////////////
    // CALLBACK DO NOT REMOVE
    override fun onArriveDestination() {

    }


    /**
     * 请不要删除该接口。
     */

    override fun onArriveDestination(naviStaticInfo: NaviStaticInfo) {

    }

    /**
     * 请不要删除该接口。
     */

    override fun onArriveDestination(aMapNaviStaticInfo: AMapNaviStaticInfo) {

    }

    override fun onArrivedWayPoint(i: Int) {

    }

    override fun onCalculateMultipleRoutesSuccess(ints: IntArray) {

    }

    override fun onCalculateRouteFailure(i: Int) {

    }

    // 路线规划成功后开始导航
    override fun onCalculateRouteSuccess() {
        // Reached after calculateDriveRoute in startNavi succeeds. It starts real GPS navigation
        // on the computed route, so each detail refresh in a navigated state recalculates the
        // route and restarts navigation.
        mAMapNavi!!.startNavi(AMapNavi.GPSNaviMode)
    }

    override fun onEndEmulatorNavi() {

    }

    override fun onGetNavigationText(i: Int, s: String) {

    }

    override fun onGpsOpenStatus(enabled: Boolean) {

    }

    override fun onInitNaviFailure() {

    }

    override fun onInitNaviSuccess() {

    }

    override fun onLocationChange(aMapNaviLocation: AMapNaviLocation) {

    }

    override fun onNaviInfoUpdate(naviInfo: NaviInfo) {

    }

    override fun onNaviInfoUpdated(aMapNaviInfo: AMapNaviInfo) {

    }

    override fun onReCalculateRouteForTrafficJam() {

    }

    override fun onReCalculateRouteForYaw() {

    }

    override fun onStartNavi(i: Int) {

    }

    override fun onTrafficStatusUpdate() {

    }

    override fun notifyParallelRoad(i: Int) {

    }

    override fun onNaviViewLoaded() {

    }

    override fun updateAimlessModeStatistics(aimLessModeStat: AimLessModeStat) {

    }

    override fun updateAimlessModeCongestionInfo(aimLessModeCongestionInfo: AimLessModeCongestionInfo) {

    }

    /////////////////////////////////////////////////////////////////////////////////////////
    // CALLBACK DO NOT REMOVE
    override fun showCross(aMapNaviCross: AMapNaviCross) {

    }

    // CALLBACK DO NOT REMOVE
    override fun hideCross() {

    }

    // CALLBACK DO NOT REMOVE
    override fun showLaneInfo(laneInfos: Array<AMapLaneInfo>, laneBackgroundInfo: ByteArray, laneRecommendedInfo: ByteArray) {

    }

    // CALLBACK DO NOT REMOVE
    override fun hideLaneInfo() {

    }

    /**
     * Runs once from onCreate after the map setup. The detail request is not sent here; onResume
     * sends it.
     */
    private fun init() {
        val tv_title = findViewById<TextView>(R.id.tv_title)
        tv_title.setText(R.string.packs_detail)

        setBackBt()

        try {
            // getIntExtra returns 0 when the "id" extra is missing.
            orderId = intent.getIntExtra("id", 0)
        } catch (e: Exception) {

            TTools.javaErr(e)
        }
    }

    private fun getOrderState() {
        // Builds the detail request from the phone number in TGlobalData.sim and orderId. recvData
        // receives the matching TGetPackOrderDetailRes and forwards it to flushOrderState.
        var getDetail = TGetPackOrderDetail()
        getDetail.mobilenumber = TGlobalData.sim
        getDetail.orderId = orderId
        THttpUtils.getInstance().sendData(getDetail)
    }

    // 收到订单状态后刷新
    private fun flushOrderState(orderDetail: TGetPackOrderDetailRes) {
        // When the reply reports failure, only a toast with its msg is shown, and the previous
        // orderDetail and views remain. Any exception thrown while updating the views is logged
        // and ends the update partway through.
        try {
            if (orderDetail.success == false) {
                ToastUtils.getInstance().showToast(orderDetail.msg)
            } else {
                TLoadingDialog.getInstance().dismiss()
                this@TDeliveryOrderDetailActivity.orderDetail = orderDetail
                val orderState = orderDetail.orderState
                // The title shows the text that mapDeliveryOrderState gives for the state, and
                // startNavi sets the same text again.
                findViewById<TextView>(R.id.tv_title).setText(TEnums.mapDeliveryOrderState.get(orderState).toString())
                if (TEnums.DELIVERY_ORDER_STATE.GET_ORDER_SUCC === orderState) {
                    findViewById<Button>(R.id.btn_right1).setVisibility(View.VISIBLE) // 取消订单按钮显示
                } else {
                    findViewById<Button>(R.id.btn_right1).setVisibility(View.GONE)
                }
                // Chooses how the right button behaves. In GET_ORDER_SUCC it becomes a pickup
                // confirmation, in RUNNING or PASS_ON_CAR it becomes a finish action that asks for
                // a code, and in any other state it is hidden. A new click listener is set on
                // every refresh.
                if ((TEnums.DELIVERY_ORDER_STATE.RUNNING !== orderState) && (TEnums.DELIVERY_ORDER_STATE.PASS_ON_CAR !== orderState)) {
                    if (TEnums.DELIVERY_ORDER_STATE.GET_ORDER_SUCC === orderState) {
                        findViewById<Button>(R.id.btn_right).setText("收货")
                        findViewById<Button>(R.id.btn_right).setVisibility(View.VISIBLE)
                        findViewById<Button>(R.id.btn_right).setOnClickListener {
                            AlertDialog.Builder(this@TDeliveryOrderDetailActivity).setTitle("该订单已收到")
                                    .setPositiveButton("确定", { dialog, which ->
                                val recvOrder = T2B04DeliveryCRecvPack()
                                recvOrder.orderID = orderId
                                // Scales the current position by
                                // TMapUtil.LOCAL_COEFFICIENT_600000, and toInt truncates the
                                // fractional part toward zero.
                                recvOrder.latitude = (TMapUtil.getInstance().lat * TMapUtil.LOCAL_COEFFICIENT_600000).toInt()
                                recvOrder.longitude =
                                        (TMapUtil.getInstance().lon * TMapUtil.LOCAL_COEFFICIENT_600000).toInt()
                                // Stamps the pickup message with the current device time,
                                // formatted by the yyyyMMddHHmmss pattern.
                                val dateTime = TBCD(
                                        Date::class.java,
                                        "yyyyMMddHHmmss")
                                dateTime.setValue(Date())
                                recvOrder.time = dateTime
                                TUdpManager.getInstance().send(recvOrder)
                                // The state is not re-fetched at once. It comes back after the
                                // delay in wait2GetOrderState.
                                wait2GetOrderState()
                            }).setNegativeButton("取消", null).show()
                        }

                    } else {
                        findViewById<Button>(R.id.btn_right).setVisibility(View.GONE)
                    }
                } else {
                    findViewById<Button>(R.id.btn_right).setText("完成")
                    findViewById<Button>(R.id.btn_right).setVisibility(View.VISIBLE)
                    findViewById<Button>(R.id.btn_right).setOnClickListener {
                        // The numeric input type limits the soft keyboard, but the text still
                        // passes through the empty check and toInt below.
                        val et = EditText(this@TDeliveryOrderDetailActivity)
                        et.setInputType(InputType.TYPE_CLASS_NUMBER)
                        et.setHint("请输入验证码")
                        AlertDialog.Builder(this@TDeliveryOrderDetailActivity)
                                .setTitle("该订单即将完成")
                                .setIcon(android.R.drawable.ic_dialog_info).setView(et)
                                .setPositiveButton("确定", { dialog, which ->
                                    try {
                                        val input: String = et.text.toString()
                                        // Only an exactly empty string is caught here. Input such
                                        // as " 12" passes this check, and toInt then throws, so
                                        // the catch below shows the code-check toast and nothing
                                        // is sent.
                                        if (input == "") {

                                            ToastUtils.getInstance().showToast("验证码不可为空")
                                        } else {
                                            //完成订单
                                            val finishOrder = T2B05DeliveryCFinishOrder()
                                            finishOrder.orderID = orderId
                                            // A number too large for Int, such as "99999999999",
                                            // throws here. The catch below logs it and asks for the
                                            // code again, and nothing is sent.
                                            finishOrder.serviceID = input.toInt()
                                            // The server's verdict on the code arrives later as a
                                            // T8001ServerGenRes that recvData handles.
                                            TUdpManager.getInstance().send(finishOrder)
                                            //修改状态
                                            wait2GetOrderState()
                                        }
                                    } catch (e: Exception) {
                                        TTools.javaErr(e)
                                        ToastUtils.getInstance().showToast("请检查您的校验码")
                                    }
                                }).setNegativeButton("取消", null).show()
                    }
                }
                findViewById<TextView>(R.id.tvAdod_srcName).setText(orderDetail.sendName)
                findViewById<TextView>(R.id.tvAdod_srcAddr).setText(orderDetail.addr)
                findViewById<TextView>(R.id.tvAdod_objName).setText(orderDetail.recvName)
                findViewById<TextView>(R.id.tvAdod_objAddr).setText(orderDetail.dest)

                findViewById<TextView>(R.id.tvAdod_packName).setText(orderDetail.objName)
                findViewById<TextView>(R.id.tvAdod_packWeight).setText(orderDetail.objSize)
                findViewById<TextView>(R.id.tvAdod_packPrice).setText(orderDetail.objPrice + "元 ")
                // objLevel is converted to Int and used as the key into mapDeliveryOrderLevel to
                // get the level text.
                findViewById<TextView>(R.id.tvAdod_packType).setText(TEnums.mapDeliveryOrderLevel.get(orderDetail.objLevel.toInt()).toString())
                findViewById<TextView>(R.id.tvAdod_packRecvTime).setText(orderDetail.recvtime)

                // 进行中时导航, 完成或取消后停止导航
                if ((TEnums.DELIVERY_ORDER_STATE.GET_ORDER_SUCC === orderState) || (TEnums.DELIVERY_ORDER_STATE.RUNNING === orderState) || (TEnums.DELIVERY_ORDER_STATE.PASS_ON_CAR === orderState)) {
                    // startNavi runs only after this.orderDetail has been assigned above, so it
                    // reads this reply.
                    initNaviMap()

                    findViewById<View>(R.id.llAdod_map).setVisibility(View.VISIBLE)
                    findViewById<View>(R.id.llAdod_star).setVisibility(View.GONE)
                } else {

                    mAMapNavi!!.stopNavi()
                    setEvaluate(orderDetail.pjxx)
                    findViewById<View>(R.id.llAdod_map).setVisibility(View.GONE)
                    findViewById<View>(R.id.llAdod_star).setVisibility(View.VISIBLE)
                }
            }

        } catch (e: Exception) {

            TTools.javaErr(e)
        }

    }

    // 延迟一段时间,再获取
    //每次更改了订单状态,有可能没更新成功就获取了,所以在此延迟一定的时间
    fun wait2GetOrderState() {
        // Sleeps 5000 ms on a new background thread and then sends the detail request. The reply
        // still arrives through recvData, so the views are refreshed only in flushOrderState. Each
        // call starts its own thread, so repeated taps queue up repeated requests.
        Thread(object : Runnable {
            override fun run() {
                try {
                    Thread.sleep(5000)
                    this@TDeliveryOrderDetailActivity.getOrderState()
                } catch (e: Exception) {
                    TTools.javaErr(e)
                }

            }
        }).start()
    }


    // 取消订单
    fun cancelOrder(reason: Int) {
        // Called from the three cancel dialog buttons with a TEnums.CANCEL_REASON value. Like the
        // pickup and finish actions, it sends one UDP message and then schedules a delayed
        // re-fetch.
        val cancelOrder = T2B03DeliveryCCancelOrder()
        cancelOrder.orderID = orderId
        // toByte keeps only the low 8 bits, so reason values from 0 to 127 pass through unchanged.
        cancelOrder.reason = reason.toByte()
        TUdpManager.getInstance().send(cancelOrder)
        wait2GetOrderState()
    }

    /**
     * Resets all three stars to the bad image, then marks the first N as good. For example, 2
     * gives stars 1 and 2 good and star 3 bad; 0 or a negative value leaves all three bad; any
     * value of 3 or more makes all three good.
     */
    private fun setEvaluate(goodEvaluateNumber: Int) {
        this.setBadEvaluate(findViewById<ImageView>(R.id.iv_evaluate_star1) as ImageView)
        this.setBadEvaluate(findViewById<ImageView>(R.id.iv_evaluate_star2) as ImageView)
        this.setBadEvaluate(findViewById<ImageView>(R.id.iv_evaluate_star3) as ImageView)

        if (goodEvaluateNumber >= 1) {
            this.setGoodEvaluate(findViewById<ImageView>(R.id.iv_evaluate_star1) as ImageView)
        }

        if (goodEvaluateNumber >= 2) {
            this.setGoodEvaluate(findViewById<ImageView>(R.id.iv_evaluate_star2) as ImageView)
        }

        if (goodEvaluateNumber >= 3) {
            this.setGoodEvaluate(findViewById<ImageView>(R.id.iv_evaluate_star3) as ImageView)
        }
    }

    private fun setBadEvaluate(iv: ImageView) {

        iv.setImageResource(R.drawable.order_detail_evaluate_bad_star)
    }

    private fun setGoodEvaluate(iv: ImageView) {
        iv.setImageResource(R.drawable.order_detail_evaluate_good_star)
    }

    /**
     * Entry point for incoming data. Detail replies refresh the screen, and both server sync
     * messages trigger an immediate re-fetch with no delay.
     */
    override fun recvData(obj: Any) {
        if (obj is TGetPackOrderDetailRes) {
            TLoadingDialog.getInstance().dismiss()
            flushOrderState(obj)
        } else if (obj is T8001ServerGenRes) {
            // 送到时的验证码校验结果, result = 0 成功
            val ansId = obj.ansId
            // Only answers whose ansId equals 11013 get a toast; a result of 0 gives the delivered
            // message and any other result gives the code-check message. Answers with any other
            // ansId are ignored.
            if (11013 == ansId.toInt()) {
                if (obj.result.toInt() == 0)
                    ToastUtils.getInstance().showToast("包裹已经送到")
                else
                    ToastUtils.getInstance().showToast("请检查您的校验码")
            }
        } else if (obj is TAB06DeliverySSyncOrderStatus) {
            getOrderState()
        } else if (obj is TAB05DeliverySSyncOrder) {
            getOrderState()
        }


    }


    //Amap Method
    override fun onResume() {
        // Re-fetches on every resume, so the screen is refreshed after returning from a phone call
        // or from another screen.
        super.onResume()
        getOrderState()
        mAMapNaviView.onResume()
    }

    override fun onPause() {
        super.onPause()
        mAMapNaviView.onPause()

    }


    override fun onDestroy() {
        super.onDestroy()
        // Stops and destroys the navigation engine after the view, ending navigation when the
        // screen is finished.
        mAMapNaviView.onDestroy();
        mAMapNavi!!.stopNavi();
        mAMapNavi!!.destroy();
    }
    //////////////////////////////////////////////////////

    private fun initNaviMap() {

        startNavi()
    }

    private fun startNavi() {

        // With no loaded detail, it logs the problem, shows an error toast and calls
        // onBackPressed.
        if (orderDetail == null) {
            TTools.javaErr("---订单信息错误----")
            TTools.javaErr()
            ToastUtils.getInstance().showToast("订单信息错误")
            this@TDeliveryOrderDetailActivity.onBackPressed()
        }
        //当前位置
        val lat = TMapUtil.getInstance().lat
        val lon = TMapUtil.getInstance().lon
        mStartLatlng = NaviLatLng(lat, lon)

        // 获取订单信息: 导航终点
        val orderDetail = this.orderDetail
        val orderState = orderDetail!!.orderState
        findViewById<TextView>(R.id.tv_title).setText(TEnums.mapDeliveryOrderState.get(orderState).toString())
        // Chooses the end point by state. GET_ORDER_SUCC uses the mLatitude and mLongitude pair,
        // while RUNNING and PASS_ON_CAR use destlat and destlng.
        if (TEnums.DELIVERY_ORDER_STATE.GET_ORDER_SUCC === orderState) {
            // 需要记得返回收货点的经纬度
            mEndLatlng = NaviLatLng(orderDetail.mLatitude, orderDetail.mLongitude)

        } else if ((TEnums.DELIVERY_ORDER_STATE.RUNNING === orderState) || (TEnums.DELIVERY_ORDER_STATE.PASS_ON_CAR === orderState)) {
            mEndLatlng = NaviLatLng(orderDetail.destlat, orderDetail.destlng)

        }
        mStartList.clear()
        mStartList.add(mStartLatlng!!)
        mEndList.clear()
        mEndList.add(mEndLatlng!!)
        TTools.javaDeb("----开始导航 -------- "
                + mStartLatlng + " ++++ " + mEndLatlng)
        // Passes null for waypoints along with the numeric argument 0. When route calculation
        // succeeds, the engine calls onCalculateRouteSuccess, which starts GPS navigation. On
        // failure it calls onCalculateRouteFailure, which is empty.
        mAMapNavi!!.calculateDriveRoute(mStartList, mEndList, null, 0)
    }
}

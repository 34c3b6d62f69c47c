/*
 * Guides the driver to the pickup point of an order received in the launching intent, and drives
 * the order forward by messages to the dispatch center. The order detail is fetched over HTTP. A
 * driving route to its coordinates is requested when the detail arrives, and again from
 * onInitNaviSuccess if the detail is already there. A successful route starts GPS navigation. The
 * state button and the title button send UDP messages, and their replies come back through
 * recvData and handler, which update the order state, relabel the button, open TOrder2Activity or
 * close the screen. The shared companion flag isSelfJump decides in onDestroy whether the
 * navigation engine is stopped and destroyed or left running.
 */
package com.calsavan.driver.activity.order

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.View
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
import com.calsavan.driver.activity.TADriverBaseActivity
import com.calsavan.driver.cal.TCalPriceManager
import com.calsavan.driver.logic.http.THttpUtils
import com.calsavan.driver.logic.model.THttpReqError
import com.calsavan.driver.logic.model.TUdpConnStateChange
import com.calsavan.driver.logic.udp.TUdpManager
import com.calsavan.driver.model.TOrderController
import com.calsavan.driver.model.http.client.TGetOrderDetail
import com.calsavan.driver.model.http.server.TGetOrderDetailRes
import com.calsavan.driver.model.http.server.item.TOrdersItem
import com.calsavan.driver.model.udp.client.T0B08DriverCancelMessage
import com.calsavan.driver.model.udp.client.T0BC0BookedOrderProceedMessage
import com.calsavan.driver.model.udp.client.T0BC1AboardMessage
import com.calsavan.driver.model.udp.client.TSureDjOrder
import com.calsavan.driver.model.udp.server.T8001ServerGenRes
import com.calsavan.driver.model.udp.server.T8B09CenterOrderCancelMessage
import com.calsavan.driver.model.udp.server.T8BC1CenterAboardMessage
import com.calsavan.driver.util.TEnums
import com.calsavan.driver.util.TGlobalData
import com.calsavan.driver.util.TMapUtil
import com.calsavan.driver.util.TTSController

import java.util.Date
import java.util.regex.Pattern

class TOrder1Activity() : TADriverBaseActivity(), AMapNaviListener, AMapNaviViewListener {

    /**
     * Filled from the intent extra in initView; the rest of the class unwraps it with !!, so every
     * later method assumes it is set.
     */
    var order: TOrdersItem? = null;
    /**
     * The request object built by loadData; recvData recognises a failed retry by the error's
     * model type, not by this reference.
     */
    var orderDetail: TGetOrderDetail? = null;

    /**
     * Shared engine from AMapNavi.getInstance on the application context; this activity and the
     * TTS controller are registered on it as listeners.
     */
    var mAMapNavi: AMapNavi? = null;

    //起点终点坐标
    var mEndLatlng: NaviLatLng? = null;
    var mStartLatlng: NaviLatLng? = null;

    /**
     * Registered on the navigation engine as a second listener, so spoken guidance follows the
     * same navigation events.
     */
    var mTtsManager: TTSController? = null;

    /**
     * One dialog slot reused for loading, waiting for the center and cancelling; each new show
     * dismisses the previous dialog first, so at most one is on screen.
     */
    var progressDialog: ProgressDialog? = null;

    //起点终点列表
    var mStartList = ArrayList<NaviLatLng>();
    var mEndList = ArrayList<NaviLatLng>();


    /**
     * Driver position in degrees, seeded in init when TMapUtil has a fix and then updated by
     * onLocationChange; until either happens both stay 0.0, and that is what tryToStartNavi and
     * the outgoing messages use.
     */
    var currentLatitude = 0.0;
    var currentLongtitude = 0.0;

    /**
     * Set in onStartNavi and never cleared here; onBackPressed reads it to decide whether to
     * request the route again.
     */
    var isNaving: Boolean = false;
    /**
     * Becomes true in showOrderDetail, so onInitNaviSuccess only requests a route once destination
     * coordinates exist.
     */
    var isOrderDetailReady = false;

    /**
     * Destination copied from the order detail response; 0.0 until that response arrives.
     */
    var mLatitude: Double = 0.0;//终点经纬度
    var mLongtitude: Double = 0.0;

    companion object {
        /**
         * Held in the companion, so it is shared by every instance of this activity; set before an
         * aboard message is sent, cleared when the center refuses it and at the end of onDestroy.
         */
        var isSelfJump = false; //是否内部跳转ing  内部跳转的话不销毁mAMapNavi
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order1);

        init(savedInstanceState)
    }

    /**
     * initView must run before loadData, because loadData reads order.orderid and order is only
     * assigned in initView.
     */
    private fun init(savedInstanceState: Bundle?) {
        initView(savedInstanceState);
        loadData();

        findViewById<TextView>(R.id.button_order_state_change).setOnClickListener {
            // ORDER_DJ is checked before the connection flag, so a finish confirmation is offered
            // even while TGlobalData.isRecvOrder is false.
            if (order!!.ordertype == TEnums.ORDER_TYPE.ORDER_DJ) {
                var bulider = AlertDialog.Builder(this);


                bulider.setTitle("该订单是否确认完成").setPositiveButton("确定", { dialog, which ->

                    var sureOrder = TSureDjOrder()
                    // The FINISH confirmation is sent and the screen closes at once, without
                    // waiting for any reply from the center.
                    sureOrder.sureType = TSureDjOrder.SURE_TYPE.FINISH
                    sureOrder.orderID = order!!.orderid;
                    TUdpManager.instance.send(sureOrder);

                    finish()
                }).setNegativeButton("取消", null).show();
            }
            else if (TGlobalData.isRecvOrder) {
                //预约单执行订单
                if (order!!.ordertype == TEnums.ORDER_TYPE.ORDER_BOOKING && order!!.orderstate == TEnums.ORDER_STATE.ACCEPT_SUCCESS) {

                    val orderController = TOrderController.instance;
                    // Rejects when another order is current, or when an executing order is neither
                    // the current one nor this one. Example: current 0, executing 42, this order
                    // 57 gives true; with executing 57 it gives false.
                    var isReject: Boolean = orderController.getCurrentOrderID() > 0 ||
                            (orderController.getExecutingOrderID() > 0 && orderController.getCurrentOrderID() != order!!.orderid && orderController.getExecutingOrderID() != order!!.orderid);

                    if (!(orderController.getCurrentOrderID() > 0) && !isReject) {

                        if (progressDialog != null) progressDialog!!.dismiss();
                        progressDialog = ProgressDialog.show(this,
                                getString(R.string.pub_dialog_title),
                                getString(R.string.pub_dialog_wait_for_center),
                                true,
                                true);

                        //执行预约单（预约单转成正常单执行）

                        var book2Execute = T0BC0BookedOrderProceedMessage();
                        book2Execute.orderID = order!!.orderid;

                        // Degrees are multiplied by TMapUtil.LOCAL_COEFFICIENT_600000 and
                        // truncated toward zero by toInt, which gives the integer form the message
                        // carries.
                        book2Execute.latitude = (currentLatitude * TMapUtil.LOCAL_COEFFICIENT_600000).toInt();
                        book2Execute.longitude = (currentLongtitude * TMapUtil.LOCAL_COEFFICIENT_600000).toInt();
                        book2Execute.time.setValue(Date());

                        // The reply arrives as a T8001ServerGenRes with ansId 0x0BC0 and is
                        // handled in handler.
                        TUdpManager.instance.send(book2Execute);
                    } else {
                        ToastUtils.instance.showToast(getString(R.string.udp_message_book2execute_failed));
                    }
                }
                else {

                    if (progressDialog != null) progressDialog!!.dismiss();
                    progressDialog = ProgressDialog.show(this,
                            getString(R.string.pub_dialog_title),
                            getString(R.string.pub_dialog_wait_for_center),
                            true,
                            true);

                    // Set before sending, so that if the reply opens TOrder2Activity, onDestroy
                    // leaves the navigation engine running.
                    isSelfJump = true;

                    //发送已接到乘客
                    var aboard = T0BC1AboardMessage();
                    aboard.orderID = order!!.orderid;
                    aboard.latitude = (currentLatitude * TMapUtil.LOCAL_COEFFICIENT_600000).toInt();
                    aboard.longitude = (currentLongtitude * TMapUtil.LOCAL_COEFFICIENT_600000).toInt();
                    aboard.time.setValue(Date());

                    TUdpManager.instance.send(aboard);
                }
            } else {
                //未建立连接
                checkReceiveOrder();
            }

        }

        // Without a fix the position stays 0.0 until the first onLocationChange.
        if (TMapUtil.instance.hasLocation()) {
            currentLongtitude = TMapUtil.instance.lon;
            currentLatitude = TMapUtil.instance.lat;
        }
    }

    private fun initView(savedInstanceState: Bundle?) {
        var txtTitle = findViewById<TextView>(R.id.tv_title);
        txtTitle.text = getString(R.string.order1_title);

        super.setBackBt();
        setTitleRightBtn();


        // The navi view needs onCreate with the saved state here; its onResume, onPause and
        // onDestroy are forwarded by the lifecycle overrides below.
        var naviView = findViewById<com.amap.api.navi.AMapNaviView>(R.id.navi_view);
        naviView.onCreate(savedInstanceState);
        naviView.setAMapNaviViewListener(this);

        mTtsManager = TTSController.instance;

        mAMapNavi = AMapNavi.getInstance(applicationContext);
        mAMapNavi!!.addAMapNaviListener(this);
        mAMapNavi!!.addAMapNaviListener(mTtsManager);

        // Only affects emulated navigation; onCalculateRouteSuccess starts navigation in
        // GPSNaviMode.
        mAMapNavi!!.setEmulatorNaviSpeed(150);


        val txtTip = findViewById<TextView>(R.id.navi_address_notice);
        txtTip.text = "";

        try {
            // A missing extra or one of another type throws here; the exception is logged, order
            // stays null and the labels keep their layout text.
            order = intent.getSerializableExtra(TOrdersItem.ORDER_ITEM) as TOrdersItem;

            var txtFrom = findViewById<TextView>(R.id.tv_address_from);
            txtFrom.text = order!!.info;

            var txtTo = findViewById<TextView>(R.id.tv_address_to);
            txtTo.text = order!!.dest;

            // Label choice: an accepted booked order shows the execute label and any other order
            // shows the aboard label. ORDER_DJ is checked last and overrides both with the finish
            // label.
            if (order!!.ordertype == TEnums.ORDER_TYPE.ORDER_BOOKING) {
                if (order!!.orderstate == TEnums.ORDER_STATE.ACCEPT_SUCCESS) {
                    findViewById<TextView>(R.id.button_order_state_change).text = "执行订单"; //预约单
                } else {
                    findViewById<TextView>(R.id.button_order_state_change).text = "已接到乘客"; //预约单
                }
            } else {
                findViewById<TextView>(R.id.button_order_state_change).text = "已接到乘客";
            }

            if (order!!.ordertype == TEnums.ORDER_TYPE.ORDER_DJ) {
                findViewById<TextView>(R.id.button_order_state_change).text = "订单完成";
            }
        } catch (e: Exception) {
            TTools.javaErr(e);
        }
    }


    private fun setTitleRightBtn() {
        var btnRight = findViewById<ImageView>(R.id.btn_right);
        btnRight.setVisibility(View.VISIBLE);
        btnRight.setImageResource(R.drawable.btn_cancel_order);

        // Cancelling needs the UDP link; without it the tap goes to checkReceiveOrder and no
        // message is sent.
        btnRight.setOnClickListener {

            if (TGlobalData.isRecvOrder) {
                cancelOrder();
            } else {
                checkReceiveOrder();
            }
        }
    }

    /**
     * The dialog is not indeterminate but can be cancelled with back. The response returns through
     * recvData as TGetOrderDetailRes, or as THttpReqError, which schedules another call to this
     * method.
     */
    private fun loadData() {
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(this, "加载数据", "数据正在加载中，请稍候", false, true);
        } else {
            if (!progressDialog!!.isShowing) progressDialog!!.show();
        }

        orderDetail = TGetOrderDetail();
        orderDetail!!.orderId = order!!.orderid;
        orderDetail!!.mobilenumber = TGlobalData.sim;

        THttpUtils.instance.sendData(orderDetail!!);
    }

    /**
     * Binds the call button to the phone number in this response, marks the detail ready and
     * requests the route.
     */
    private fun showOrderDetail(orderDetail: TGetOrderDetailRes) {

        findViewById<ImageView>(R.id.btn_telephone).setOnClickListener {
            val phoneNum = orderDetail.tel;

            if (phoneNum == null || phoneNum.length == 0) {
                return@setOnClickListener;
            }
            // Accepts exactly 11 digits: a 1, then 7, 3, 5 or 8, then nine more digits.
            // "13812345678" passes; "12812345678" or a 10-digit number shows the error toast.
            var pattern = Pattern.compile("^1[7358][0-9]{9}$");

            var isOk = pattern.matcher(phoneNum).matches();

            if (isOk) {
                // ACTION_CALL dials immediately rather than opening the dialer, so it needs the
                // CALL_PHONE permission.
                var intent = Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNum));
                startActivity(intent);
            } else {
                ToastUtils.instance.showToast("电话号码不正确");
            }

        }

        // Set before routing, so a later onInitNaviSuccess also requests the route with these
        // coordinates.
        this.isOrderDetailReady = true;

        mLatitude = orderDetail.mLatitude; //终点经纬度
        mLongtitude = orderDetail.mLongitude;

        tryToStartNavi();
    }

    /**
     * Rebuilds the one-point start and end lists on each call and asks for a drive route with no
     * waypoints and strategy 0. Success arrives in onCalculateRouteSuccess, which starts
     * navigation; onCalculateRouteFailure does nothing.
     */
    private fun tryToStartNavi() {
        mStartLatlng = NaviLatLng((currentLatitude), (currentLongtitude));
        mEndLatlng = NaviLatLng((mLatitude), (mLongtitude));
        //终点

        mStartList.clear();
        mStartList.add(mStartLatlng!!);

        mEndList.clear();
        mEndList.add(mEndLatlng!!);
        mAMapNavi!!.calculateDriveRoute(mStartList, mEndList, null, 0);
    }

    private fun cancelOrder() {
        var bulider = AlertDialog.Builder(this);

        // Each of the three buttons is one cancel reason, which is turned into a byte by
        // setReason.
        bulider
                .setTitle(getString(R.string.pub_dialog_title))
                .setMessage(getString(R.string.pub_dialog_choose_cancel_reason))
                .setCancelable(true)
                .setNegativeButton(getString(R.string.pub_dialog_cancel_reason_accident), { dialog, which ->
                    dialog.dismiss();

                    cancelOrder(T0B08DriverCancelMessage.OrderCancelReason.Accident);
                })
                .setPositiveButton(getString(R.string.pub_dialog_cancel_reason_jam), { dialog, which ->
                    dialog.dismiss();

                    cancelOrder(T0B08DriverCancelMessage.OrderCancelReason.Jam);
                })
                .setNeutralButton(getString(R.string.pub_dialog_cancel_reason_other), { dialog, which ->
                    dialog.dismiss();

                    cancelOrder(T0B08DriverCancelMessage.OrderCancelReason.Other);
                })
                .show()
    }

    private fun cancelOrder(reason: T0B08DriverCancelMessage.OrderCancelReason) {
        if (progressDialog != null) progressDialog!!.dismiss();
        // The screen stays open until a T8B09CenterOrderCancelMessage for this order id arrives in
        // recvData.
        progressDialog = ProgressDialog.show(this,
                getString(R.string.pub_dialog_title),
                getString(R.string.pub_dialog_cancel_ordering),
                true,
                true);

        var cancelMsg = T0B08DriverCancelMessage();
        cancelMsg.orderID = order!!.orderid;
        cancelMsg.reason = setReason(reason);

        TUdpManager.instance.send(cancelMsg);
    }

    /**
     * Maps Accident to 0, Jam to 1 and every other reason to 2, the byte the cancel message
     * carries.
     */
    fun setReason(reason: T0B08DriverCancelMessage.OrderCancelReason): Byte {
        var resultCode = 0;
        when (reason) {
            T0B08DriverCancelMessage.OrderCancelReason.Accident -> {
                resultCode = 0
            }
            T0B08DriverCancelMessage.OrderCancelReason.Jam -> {
                resultCode = 1
            }
            else -> {
                resultCode = 2
            }
        }
        return resultCode.toByte()
    }

    //================ AMapNaviListener ================
    override fun onLocationChange(p0: AMapNaviLocation?) {
        // A null location throws on p0!!; the exception is logged and the last known position is
        // kept.
        try {
            //每次最新的经纬度

            currentLatitude = p0!!.coord.latitude
            currentLongtitude = p0.coord.longitude
        } catch (e: Exception) {
            TTools.javaErr(e)
        }
    }

    override fun onInitNaviFailure() {

    }

    /**
     * Covers the case where the order detail arrived before the engine was ready; otherwise
     * showOrderDetail requests the route.
     */
    override fun onInitNaviSuccess() {
        //导航初始化完成
        if (isOrderDetailReady) {
            tryToStartNavi();
        }

    }

    override fun onCalculateRouteFailure(p0: Int) {

    }

    /**
     * Marks that navigation started, so that backing out and staying will not request the route
     * again.
     */
    override fun onStartNavi(p0: Int) {
        isNaving = true;
    }

    /**
     * Replaces the tip with each guidance sentence as it is announced; a null sentence blanks the
     * tip.
     */
    override fun onGetNavigationText(p0: Int, p1: String?) {
        val txtTip = findViewById<TextView>(R.id.navi_address_notice);

        txtTip.text = p1;
    }

    override fun onNaviInfoUpdate(p0: NaviInfo?) {

    }

    override fun onEndEmulatorNavi() {

    }

    override fun onArrivedWayPoint(p0: Int) {

    }

    override fun onArriveDestination() {

    }

    override fun onArriveDestination(p0: NaviStaticInfo?) {

    }

    override fun onArriveDestination(p0: AMapNaviStaticInfo?) {

    }

    override fun onGpsOpenStatus(p0: Boolean) {

    }


    /**
     * Runs after every successful calculateDriveRoute, so each retry from onBackPressed or
     * onInitNaviSuccess restarts GPS navigation.
     */
    override fun onCalculateRouteSuccess() {
        //开始导航
        mAMapNavi!!.startNavi(AMapNavi.GPSNaviMode);
    }

    override fun updateAimlessModeCongestionInfo(p0: AimLessModeCongestionInfo?) {

    }

    override fun showCross(p0: AMapNaviCross?) {

    }

    override fun updateAimlessModeStatistics(p0: AimLessModeStat?) {

    }

    override fun hideCross() {

    }

    override fun onReCalculateRouteForTrafficJam() {

    }

    override fun hideLaneInfo() {

    }

    override fun onNaviInfoUpdated(p0: AMapNaviInfo?) {

    }

    override fun onReCalculateRouteForYaw() {

    }

    override fun notifyParallelRoad(p0: Int) {

    }

    override fun OnUpdateTrafficFacility(p0: AMapNaviTrafficFacilityInfo?) {

    }

    override fun OnUpdateTrafficFacility(p0: TrafficFacilityInfo?) {

    }

    override fun OnUpdateTrafficFacility(p0: Array<out AMapNaviTrafficFacilityInfo>?) {

    }

    override fun onCalculateMultipleRoutesSuccess(p0: IntArray?) {

    }

    override fun showLaneInfo(p0: Array<out AMapLaneInfo>?, p1: ByteArray?, p2: ByteArray?) {

    }
    //============== AMapNaviListener=================

    //============== AMapNaviViewListener=================
    override fun onNaviSetting() {

    }

    /**
     * Closing from the navi view goes through onDestroy, where isSelfJump decides whether the
     * engine is stopped and destroyed.
     */
    override fun onNaviCancel() {
        //关闭导航页面

        finish();
    }

    override fun onNaviTurnClick() {

    }

    override fun onNextRoadClick() {

    }

    override fun onScanViewButtonClick() {

    }

    override fun onLockMap(p0: Boolean) {

    }

    override fun onNaviViewLoaded() {

    }

    override fun onNaviMapMode(p0: Int) {

    }

    override fun onNaviBackClick(): Boolean {
        return false;
    }

    //============== AMapNaviViewListener=================
    override fun recvData(obj: Any) {
        // Each incoming object is routed by its runtime type; types not listed here are ignored.
        if (obj is TUdpConnStateChange) {
            // Only the CONNECTED state is handled; it sets TGlobalData.isRecvOrder, so the next
            // tap on either button sends its message instead of calling checkReceiveOrder.
            if (TEnums.TCONN_STATE.CONNECTED == obj.state) {
                TLoadingDialog.instance.dismiss();

                TGlobalData.isRecvOrder = true;

                ToastUtils.instance.showToast("连接成功")
            }
        } else if (obj is TGetOrderDetailRes) {
            if (progressDialog != null) progressDialog!!.dismiss();

            if (obj.success) {
                showOrderDetail(obj);
            } else {
                ToastUtils.instance.showToast(obj.msg);
            }
        } else if (obj is T8001ServerGenRes) {
            handler(obj);
        } else if (obj is T8BC1CenterAboardMessage) {
            if (progressDialog != null) progressDialog!!.dismiss();

            // Unlike the 0x0BC1 reply in handler, this path only updates the state and closes the
            // screen; TOrder2Activity is not opened.
            order!!.orderstate = TEnums.ORDER_STATE.ABOARD; //上车

            finish();
        } else if (obj is T8B09CenterOrderCancelMessage) {
            // Cancel notices for other order ids are ignored and leave the dialog showing.
            if (obj.orderID == order!!.orderid) {

                if (progressDialog != null) progressDialog!!.dismiss();

                finish();
            }
        } else if (obj is THttpReqError) {
            // Only order-detail failures are retried, 5000 ms later, unless the screen is closing
            // by then. Each failed retry schedules another, with no limit.
            if (obj.model is TGetOrderDetail) {
                Handler().postDelayed({
                    if (!isFinishing) loadData();
                }, 5000);
            }
        }
    }

    private fun handler(data: T8001ServerGenRes) {
        // Replies are matched by the ansId of the request they answer: 0x0BC0 for the booked order
        // proceed request, 0x0BC1 for the aboard report. A result of 0 means accepted.
        if (data.ansId == 0x0BC0.toShort()) {
            //预约单执行订单

            if (progressDialog != null) progressDialog!!.dismiss();

            if (data.result == 0x00.toByte()) {
                // With the state now ORDER_EXECUTING, the booked-order branch of the button no
                // longer matches. The next tap falls to the aboard branch, which matches the new
                // label.
                findViewById<TextView>(R.id.button_order_state_change).text = "已接到乘客";

                order!!.orderstate = TEnums.ORDER_STATE.ORDER_EXECUTING;
            } else {
                ToastUtils.instance.showToast(getString(R.string.udp_message_ack_book2execute_failed));
            }
        } else if (data.ansId == 0x0BC1.toShort()) {
            //人工接客

            if (progressDialog != null) progressDialog!!.dismiss();

            // A refused aboard leaves the order and this screen as they are, and navigation is
            // again stopped when the screen closes.
            if (data.result != 0x00.toByte()) {
                isSelfJump = false;
                ToastUtils.instance.showToast("确认乘客上车失败，请重试");
                return;
            }

            order!!.orderstate = TEnums.ORDER_STATE.ABOARD;

            // A price estimate is started only for the NET vehicle type.
            if (TEnums.VELTYPE.NET == TGlobalData.velType) {
                TCalPriceManager.instance.preCalPrice(order!!.orderid);
            }
            val bundle = Bundle();
            bundle.putSerializable(TOrdersItem.ORDER_ITEM, order);
            // The updated order is passed on as the same extra this screen read. finish then runs
            // with isSelfJump still true, so onDestroy keeps the engine running for the next
            // screen.
            var intent = Intent(this, TOrder2Activity::class.java);
            intent.putExtras(bundle);
            startActivity(intent);

            finish();
        }

    }

    //=============== override activity ====================
    override fun onResume() {
        super.onResume();
        findViewById<AMapNaviView>(R.id.navi_view).onResume();
    }

    override fun onPause() {
        super.onPause();
        findViewById<AMapNaviView>(R.id.navi_view).onPause();
    }

    override fun onDestroy() {
        super.onDestroy();
        // This listener is always removed, so the shared engine stops calling into a destroyed
        // activity even when navigation is kept alive.
        mAMapNavi!!.removeAMapNaviListener(this);
        findViewById<AMapNaviView>(R.id.navi_view).onDestroy();
        if (!isSelfJump) {
            mAMapNavi!!.stopNavi();
            mAMapNavi!!.destroy();
        }
        // TOrder2Activity has read the flag by now, so later instances start from false again.
        isSelfJump = false;

    }

    /**
     * Confirming silences speech and closes the screen. Declining requests the route again only if
     * navigation never started.
     */
    override fun onBackPressed() {
        AlertDialog.Builder(this).setTitle(R.string.navi_title).setMessage(R.string.navi_notice).setPositiveButton(R.string.navi_confirm) { dialog, which ->
            dialog.dismiss();

            TTSController.instance.stopSpeaking();
            finish();
        }.setNegativeButton(R.string.navi_cancle) { dialog, which ->
            dialog.dismiss();

            if (!isNaving) tryToStartNavi();
        }.show();
    }
}

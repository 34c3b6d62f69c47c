/*
 * Shows a driver an incoming order offer and lets them grab it before a countdown ends. The order
 * arrives as bytes in the launching intent. `loadData` decodes them, reads a JSON payload from the
 * detail string, fills the text views, drops pickup and destination markers on the map, starts the
 * countdown and can speak a summary. The driver switches between a detail panel and a map panel.
 * The map asks for location fixes through the `LocationSource` callbacks, and the first good fix
 * sets `isMyLocationReady`. Grabbing sends a UDP message and closes the screen. So do the close
 * button, the timer running out, a matching cancel message and any create message. `initViews`
 * must run before `loadData`, because `loadData` adds markers to `mAMap`.
 */
package com.calsavan.driver.activity.order

import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps.AMap
import com.amap.api.maps.LocationSource
import com.amap.api.maps.LocationSource.OnLocationChangedListener
import com.amap.api.maps.MapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.eldero.youdi.driver.R
import com.google.gson.Gson
import com.calsavan.baselibs.proto.utils.TBCDUtil
import com.calsavan.baselibs.tools.TTools
import com.calsavan.baselibs.widgets.TLoadingDialog
import com.calsavan.driver.activity.TADriverBaseActivity
import com.calsavan.driver.logic.udp.TUdpManager
import com.calsavan.driver.model.udp.client.T0B01DriverAcceptMessage
import com.calsavan.driver.model.udp.client.TSureDjOrder
import com.calsavan.driver.model.udp.server.T8B00CenterOrderNoticeMessage
import com.calsavan.driver.model.udp.server.T8B01CenterOrderCreateMessage
import com.calsavan.driver.model.udp.server.T8B09CenterOrderCancelMessage
import com.calsavan.driver.model.udp.server.item.OrderDetail
import com.calsavan.driver.util.TEnums
import com.calsavan.driver.util.TGlobalData
import com.calsavan.driver.util.TTSController
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Acts as the map's marker-click handler and its location source, and also receives AMap location
 * fixes, which it forwards to the map's listener.
 */
class TGrabOrderActivity : TADriverBaseActivity(), AMap.OnMarkerClickListener, LocationSource, AMapLocationListener {

    /**
     * Decoded in `loadData` and read by the grab button, the speech builder and `recvData`.
     */
    var order: T8B00CenterOrderNoticeMessage? = null
    var mAMap: AMap? = null
    var mListener: OnLocationChangedListener? = null
    var mlocationClient: AMapLocationClient? = null
    var mLocationOption: AMapLocationClientOption? = null
    /**
     * Each tick shows whole seconds left, using integer division, so 14999 ms is shown as "14 秒".
     * When time runs out it clears `OrderAccept` and closes like a back press.
     */
    private val mCountDownTimer = object : CountDownTimer(TEnums.SETTINGS.GRAB_ORDER_COUNT_DOWN_TIME, TEnums.SETTINGS.GRAB_ORDER_COUNT_DOWN_INTERVAL) {
        override fun onTick(millisUntilFinished: Long) {
            (findViewById(R.id.tv_grab_order_count_down_time) as TextView).text = (millisUntilFinished / 1000).toString() + " 秒"
        }

        override fun onFinish() {
            OrderAccept = false
            onBackPressed()
        }
    }
    /**
     * Set true when a non-DJ accept is sent or a matching cancel arrives. Set false on close or
     * time-out.
     */
    var OrderAccept = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.eldero.youdi.driver.R.layout.activity_grab_order)
        initViews(savedInstanceState)
        loadData()
    }

    /**
     * Becomes true after the first successful fix in `onLocationChanged` and is never reset.
     */
    var isMyLocationReady = false

    private fun initViews(savedInstanceState: Bundle?) {
        // The detail panel is shown first and the map stays hidden until asked for.
        showDetail()
        (findViewById(R.id.btn_grab_order) as LinearLayout).setOnClickListener {
            // When `isRecvOrder` is false, nothing is sent and `checkReceiveOrder` is called
            // instead.
            if (TGlobalData.isRecvOrder) {
                if (order == null) {
                    return@setOnClickListener
                }

                // DJ orders are confirmed with a `TSureDjOrder` of type GET, and every other type
                // with `T0B01DriverAcceptMessage`. Only the second path sets `OrderAccept`.
                if (TEnums.ORDER_TYPE.ORDER_DJ.toByte() == order!!.orderType) {
                    val sureDjOrder = TSureDjOrder()
                    sureDjOrder.orderID = order!!.orderID
                    sureDjOrder.sureType = TSureDjOrder.SURE_TYPE.GET
                    TUdpManager.getInstance().send(sureDjOrder)
                } else {
                    OrderAccept = true
                    val driverAcceptMessage = T0B01DriverAcceptMessage()
                    driverAcceptMessage.orderID = order!!.orderID
                    TUdpManager.getInstance().send(driverAcceptMessage)
                }
                // Closes straight after sending without waiting for a reply. `onBackPressed` also
                // stops the timer and any speech.
                onBackPressed()
            } else {
                checkReceiveOrder()
            }
        }

        (findViewById(R.id.btn_close) as ImageView).setOnClickListener {
            OrderAccept = false
            onBackPressed()
        }

        (findViewById(R.id.btn_show_map) as LinearLayout).setOnClickListener {
            showMap()
        }

        (findViewById(R.id.btn_show_detail) as TextView).setOnClickListener {
            showDetail()
        }
        (findViewById(R.id.layout_map) as MapView).onCreate(savedInstanceState)
        mAMap = (findViewById(R.id.layout_map) as MapView).map
        mAMap!!.setOnMarkerClickListener(this)
        // Registering this as the location source lets the map call `activate` once the
        // my-location layer is switched on below.
        mAMap!!.setLocationSource(this)
        mAMap!!.uiSettings.isMyLocationButtonEnabled = true
        mAMap!!.isMyLocationEnabled = true
        mAMap!!.setMyLocationType(AMap.LOCATION_TYPE_LOCATE)
    }

    private fun showMap() {
        (findViewById(R.id.layout_detail) as LinearLayout).visibility = View.GONE
        (findViewById(R.id.btn_show_map) as LinearLayout).visibility = View.GONE
        (findViewById(R.id.btn_show_detail) as TextView).visibility = View.VISIBLE
        (findViewById(R.id.layout_map) as MapView).visibility = View.VISIBLE
        (findViewById(R.id.iv_sanjiao_white) as ImageView).visibility = View.VISIBLE

        // Until a fix arrives a locating dialog is shown. The next `onLocationChanged` callback
        // dismisses it, whether the fix succeeded or failed.
        if (!isMyLocationReady) {
            TLoadingDialog.getInstance().showLoading(R.string.navi_locating)
        } else {
            TLoadingDialog.getInstance().dismiss()
        }
    }

    private fun showDetail() {
        (findViewById(R.id.btn_show_detail) as TextView).visibility = View.GONE
        (findViewById(R.id.layout_map) as MapView).visibility = View.GONE
        (findViewById(R.id.iv_sanjiao_white) as ImageView).visibility = View.GONE
        (findViewById(R.id.layout_detail) as LinearLayout).visibility = View.VISIBLE
        (findViewById(R.id.btn_show_map) as LinearLayout).visibility = View.VISIBLE
    }

    var mNaviStart: LatLng? = null
    var mNaviEnd: LatLng? = null


    private fun loadData() {
        try {
            // If the extra is missing or parsing throws, the catch below only logs. The countdown
            // and speech are then never started, because they come later in the block.
            val data = intent.getByteArrayExtra("OrderNoticeMessage")!!
            order = T8B00CenterOrderNoticeMessage()
            order!!.byte2proto(data, 0)

            // Uses the piece after the first '@', so "a@{json}" yields "{json}". A string without
            // '@' throws here.
            val orderDetailStr = order!!.orderDetail.str!!.trim().split("@")[1]
            val orderDetail = Gson().fromJson(orderDetailStr, OrderDetail::class.java)
            // A marker is added only when both coordinates are positive. `LatLng` takes latitude
            // first, so `dY` is used as latitude and `dX` as longitude.
            if (orderDetail.dX > 0 && orderDetail.dY > 0) {
                mNaviEnd = LatLng(orderDetail.dY, orderDetail.dX)
                val markerOptions = MarkerOptions()
                markerOptions.position(mNaviEnd)
                markerOptions.title("目的地")
                markerOptions.snippet(orderDetail.da)
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.end))
                mAMap!!.addMarker(markerOptions)
            }
            (findViewById(R.id.iv_type) as ImageView).setImageResource(getOrderTypeImage(order!!.orderType))
            TTools.javaErr("*******dis " + orderDetail.dis)
            (findViewById(R.id.tv_distance) as TextView).text = formatDistance(orderDetail.dis)
            (findViewById(R.id.tv_money) as TextView).text = "电召费 " + orderDetail.dz + " 元"
            (findViewById(R.id.tv_tip_fee) as TextView).text = "小费 " + orderDetail.xf + if (orderDetail.dw == null) " 元 " else orderDetail.dw
            // `bookTime` holds BCD digits in yyMMddHHmmss order and is shown in the same "M月d号
            // H:mm" form as `getFriendlyTime`.
            val bcdDate = TBCDUtil.bcd2Date(order!!.bookTime.proto2byte(), "yyMMddHHmmss")
            (findViewById(R.id.tv_time) as TextView).text = SimpleDateFormat("M月d号 H:mm", Locale.CHINA).format(bcdDate)

            if (orderDetail.cX > 0 && orderDetail.cY > 0) {
                mNaviStart = LatLng(orderDetail.cY, orderDetail.cX)
                val markerOptions = MarkerOptions()
                markerOptions.position(mNaviStart)
                markerOptions.title("上车地点")
                markerOptions.snippet(orderDetail.ca)
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.start))
                mAMap!!.addMarker(markerOptions)
            }
            (findViewById(R.id.tv_address_from) as TextView).text = orderDetail.ca
            (findViewById(R.id.tv_address_to) as TextView).text = orderDetail.da

            // Starts only after every field above has been parsed without an exception.
            startCountDown()

            // Speech runs on its own thread. `onBackPressed` stops it when the screen closes.
            if (TGlobalData.isVoice) {
                Thread(Runnable {
                    val playText = createTTSWithOrderCreateMessage(order!!)
                    TTSController.getInstance().playText(playText)
                }).start()
            }
        } catch (e: Exception) {
            TTools.javaErr(e)
        }
    }

    /**
     * Reads the payload again from `order`, while the type and book time come from `obj`. Real and
     * net-real orders give distance, pickup, then destination and `cF` fee when a destination
     * exists. Booking orders add the friendly time. DJ orders add the time but no fee. Any other
     * type yields an empty string.
     */
    private fun createTTSWithOrderCreateMessage(obj: T8B00CenterOrderNoticeMessage): String {
        var text = ""

        val orderDetailStr = order!!.orderDetail.str!!.trim().split("@")[1]
        val orderDetail = Gson().fromJson(orderDetailStr, OrderDetail::class.java)
        if (obj.orderType.toInt() == TEnums.ORDER_TYPE.ORDER_REAL || obj.orderType.toInt() == TEnums.ORDER_TYPE.NET_ORDER_REAL) {
            text = formatDistance(orderDetail.dis) + ",实时," + orderDetail.ca + if (orderDetail.da.isNullOrEmpty()) {
                " "
            } else {
                ",目的地," + orderDetail.da + ",电召费," + orderDetail.cF + "元"
            }
        } else if (obj.orderType.toInt() == TEnums.ORDER_TYPE.ORDER_BOOKING || obj.orderType.toInt() == TEnums.ORDER_TYPE.NET_ORDER_BOOKING) {
            val preTime = getFriendlyTime(obj.bookTime.proto2byte())
            text = ("预约," + orderDetail.ca +
                    if (orderDetail.da.isNullOrEmpty()) "" else ",目的地," + orderDetail.da + ",电召费," + orderDetail.cF + "元,预约时间," + preTime)
        } else if (obj.orderType.toInt() == TEnums.ORDER_TYPE.ORDER_DJ) {
            val preTime = getFriendlyTime(obj.bookTime.proto2byte())
            text = ("代驾," + orderDetail.ca +
                    if (orderDetail.da.isNullOrEmpty()) "" else ",目的地," + orderDetail.da + "预约时间," + preTime)
        }
        return text
    }

    // 获取距离
    fun formatDistance(distance: Float): String {
        // The value is treated as kilometres. Below 1 it is shown as whole metres, truncated, so
        // 0.456 becomes "距您456米". Otherwise it is shown with one decimal, so 12 becomes
        // "距您12.0公里".
        if (distance < 1) {
            val dis_m = (1000f * distance).toInt()
            return "距您" + dis_m + "米"
        } else {
            val df = DecimalFormat("#0.0")
            val dis_k = df.format(distance)
            return "距您" + dis_k + "公里"
        }
    }

    // 获取预约时间（友好显示）
    fun getFriendlyTime(bcd: ByteArray?): String {
        // A null input yields an empty string instead of a parse.
        if (bcd == null) {
            return ""
        }
        val date = TBCDUtil.bcd2Date(bcd, "yyMMddHHmmss")
        val dateFormat = SimpleDateFormat("M月d号 H:mm", Locale.CHINA)
        return dateFormat.format(date)
    }

    /**
     * Real and net-real orders share one icon, and booking and net-booking share another. An
     * unmatched type returns 0.
     */
    private fun getOrderTypeImage(orderType: Byte): Int {
        var imageResId = 0
        if (orderType == TEnums.ORDER_TYPE.ORDER_REAL.toByte()) {
            imageResId = R.drawable.order_type_now
        } else if (orderType == TEnums.ORDER_TYPE.ORDER_BOOKING.toByte()) {
            imageResId = R.drawable.order_type_pre
        } else if (orderType == TEnums.ORDER_TYPE.ORDER_DJ.toByte()) {
            imageResId = R.drawable.order_type_driving
        } else if (orderType == TEnums.ORDER_TYPE.ORDER_ZP.toByte()) {
            imageResId = R.drawable.order_type_designate
        } else if (orderType == TEnums.ORDER_TYPE.NET_ORDER_REAL.toByte()) {
            imageResId = R.drawable.order_type_now
        } else if (orderType == TEnums.ORDER_TYPE.NET_ORDER_BOOKING.toByte()) {
            imageResId = R.drawable.order_type_pre
        }
        return imageResId
    }

    /**
     * Opens the info window with the title and snippet set in `loadData`. Returning true marks the
     * click as handled.
     */
    override fun onMarkerClick(marker: Marker?): Boolean {
        marker!!.showInfoWindow()
        return true
    }

    /**
     * The map calls this when it needs fixes. The client is built only once, until `deactivate`
     * clears it, and it uses high-accuracy mode.
     */
    override fun activate(listener: OnLocationChangedListener?) {
        mListener = listener
        if (mlocationClient == null) {
            //初始化定位
            mlocationClient = AMapLocationClient(this)
            //初始化定位参数
            mLocationOption = AMapLocationClientOption()
            //设置定位回调监听
            mlocationClient!!.setLocationListener(this)
            mLocationOption!!.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy)
            mlocationClient!!.setLocationOption(mLocationOption)
            mlocationClient!!.startLocation()
        }
    }

    /**
     * Fixes are handled only while a listener is set. Error code 0 means success: the fix is
     * forwarded so the map draws the blue dot. Any other code is only logged.
     */
    override fun onLocationChanged(amapLocation: AMapLocation?) {
        if (mListener != null && amapLocation != null) {
            if (amapLocation.errorCode == 0) {
                mListener!!.onLocationChanged(amapLocation)// 显示系统小蓝点
                isMyLocationReady = true
            } else {
                val errText = "定位失败," + amapLocation.errorCode + ": " + amapLocation.errorInfo
                TTools.javaErr("AmapErr", errText)
            }
            TLoadingDialog.getInstance().dismiss()
        }
    }

    /**
     * Stops and destroys the client and nulls it, so the next `activate` builds a new one.
     */
    override fun deactivate() {
        mListener = null
        if (mlocationClient != null) {
            mlocationClient!!.stopLocation()
            mlocationClient!!.onDestroy()
        }
        mlocationClient = null
    }

    private fun startCountDown() {
        mCountDownTimer.start()
    }

    /**
     * A cancel closes the screen only when its order ID matches this one. A create message closes
     * it whatever its content.
     */
    override fun recvData(obj: Any) {
        if (obj is T8B09CenterOrderCancelMessage) {
            if (obj.orderID == order!!.orderID) {
                OrderAccept = true
                onBackPressed()
            }
        } else if (obj is T8B01CenterOrderCreateMessage) {
            onBackPressed()
        }
    }

    /**
     * The screen is closed first, then the timer and speech are stopped. Exceptions are logged and
     * not rethrown.
     */
    override fun onBackPressed() {
        try {
            super.onBackPressed()
            mCountDownTimer.cancel()
            TTSController.getInstance().stopSpeaking()
        } catch (e: Exception) {
            TTools.javaErr(e)
        }

    }

    override fun onResume() {
        super.onResume()
        (findViewById(R.id.layout_map) as MapView).onResume()
    }

    override fun onPause() {
        super.onPause()
        (findViewById(R.id.layout_map) as MapView).onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The timer is cancelled again here for the case where the activity ends without a back
        // press.
        mCountDownTimer.cancel()
        (findViewById(R.id.layout_map) as MapView).onDestroy()
    }
}

/*
 * Shows the details of one order that the caller passes in the intent. loadData sends a
 * TGetOrderDetail request for that order through THttpUtils. The reply comes back in recvData,
 * which fills the text views and the star icons through showOrderDetail, but only when the
 * response reports success. The money line shows the order's note when there is one; otherwise it
 * shows the formatted fee, followed by any call fee and tip.
 */
package com.calsavan.driver.activity.order

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import com.eldero.youdi.driver.R
import com.calsavan.driver.activity.TADriverBaseActivity
import com.calsavan.driver.logic.http.THttpUtils
import com.calsavan.driver.model.http.client.TGetOrderDetail
import com.calsavan.driver.model.http.server.TGetOrderDetailRes
import com.calsavan.driver.model.http.server.item.TOrdersItem
import com.calsavan.driver.util.TEnums
import com.calsavan.driver.util.TGlobalData

class TOrder3Activity : TADriverBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order3)
        init()
        loadData()
    }

    private fun init() {
        findViewById<TextView>(R.id.tv_title).text = getString(R.string.order3_title)
        setBackBt()
    }

    private fun loadData() {
        // The caller must put a TOrdersItem under TOrdersItem.ORDER_ITEM; if the extra is missing,
        // the cast of null to a non-null type throws.
        val mOrder = intent.getSerializableExtra(TOrdersItem.ORDER_ITEM) as TOrdersItem
        val req = TGetOrderDetail()
        req.orderId = mOrder.orderid
        req.mobilenumber = TGlobalData.sim
        // Nothing is returned here; the matching TGetOrderDetailRes is handled in recvData.
        THttpUtils.instance.sendData(req)
    }

    private fun showOrderDetail(orderDetail: TGetOrderDetailRes) {
        findViewById<TextView>(R.id.tv_time).text = orderDetail.ordertime
        // A code missing from the map gives null, and toString then shows the text "null".
        findViewById<TextView>(R.id.tv_type).text = TEnums.mapOrderType[orderDetail.ordertype].toString()
        findViewById<TextView>(R.id.tv_status).text = TEnums.mapOrderState[orderDetail.orderstate].toString()
        findViewById<TextView>(R.id.tv_address_from).text = orderDetail.info
        findViewById<TextView>(R.id.tv_address_to).text = orderDetail.dest
        val xsText = orderDetail.note
        // A non-empty note replaces the fee text completely. Otherwise yyje 12.5 becomes
        // "费用12.50元".
        if (xsText == null || xsText.isEmpty())
        {
            findViewById<TextView>(R.id.tv_money).text = "费用" + java.lang.String.format("%.2f元", orderDetail.yyje)
            showCallFeeAndTip(orderDetail.callfee, orderDetail.tip)
        }
        else
        {
            findViewById<TextView>(R.id.tv_money).text = xsText
        }

        setEvaluate(orderDetail.starlevel)
    }

    /**
     * Appends to the text just set in tv_money, so it must run after that text is set. With
     * callFee 2 and tip 0 the result is "（含电召费2.0元）", because a Float joins a string as "2.0".
     * When both are above zero, a tab separates them.
     */
    private fun showCallFeeAndTip(callFee: Float, tip: Float) {
        if(callFee > 0 || tip > 0) {
            findViewById<TextView>(R.id.tv_money).append("（含")
            if(callFee > 0) {
                findViewById<TextView>(R.id.tv_money).append("电召费" + callFee + "元")
            }
            if(callFee > 0 && tip > 0) {
                findViewById<TextView>(R.id.tv_money).append("\t")
            }
            if(tip > 0) {
                findViewById<TextView>(R.id.tv_money).append("小费" + tip + "元")
            }
            findViewById<TextView>(R.id.tv_money).append("）")
        }
    }

    /**
     * All three stars are reset to bad first, so the icons match the current value. A value of 0
     * or below leaves all three bad, and any value of 3 or above makes all three good.
     */
    private fun setEvaluate(goodEvaluateNumber: Int) {
        setBadEvaluate(findViewById<ImageView>(R.id.iv_evaluate_star1) as ImageView)
        setBadEvaluate(findViewById<ImageView>(R.id.iv_evaluate_star2) as ImageView)
        setBadEvaluate(findViewById<ImageView>(R.id.iv_evaluate_star3) as ImageView)

        if(goodEvaluateNumber >= 1) {
            setGoodEvaluate(findViewById<ImageView>(R.id.iv_evaluate_star1) as ImageView)
        }

        if(goodEvaluateNumber >= 2) {
            setGoodEvaluate(findViewById<ImageView>(R.id.iv_evaluate_star2) as ImageView)
        }

        if(goodEvaluateNumber >= 3) {
            setGoodEvaluate(findViewById<ImageView>(R.id.iv_evaluate_star3) as ImageView)
        }
    }

    private fun setBadEvaluate(iv: ImageView) {
        iv.setImageResource(R.drawable.order_detail_evaluate_bad_star)
    }

    private fun setGoodEvaluate(iv: ImageView) {
        iv.setImageResource(R.drawable.order_detail_evaluate_good_star)
    }

    override fun recvData(obj: Any) {
        when (obj) {
            is TGetOrderDetailRes -> {
                // A failed response changes nothing, so the views keep their layout defaults.
                if(obj.success) {
                    showOrderDetail(obj)
                }
            }
        }
    }
}

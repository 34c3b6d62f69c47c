/*
 * Adapts a list of orders for a list view, choosing the row layout by ShowType. Each row's views
 * are looked up once by a ViewHolder that is stored in the view's tag, so recycled rows reuse it.
 * getView always fills a row with updateView, and for MAIN rows also calls updateState, which
 * grays out finished orders and swaps the icons. TShowDeliveryOrderItem rows get a fixed type
 * label and a delivery-state text, and order times are reformatted by getFriendlyTime.
 */
package com.calsavan.driver.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import com.eldero.youdi.driver.R
import com.calsavan.baselibs.tools.TTools
import com.calsavan.driver.model.TShowDeliveryOrderItem
import com.calsavan.driver.model.http.server.item.TOrdersItem
import com.calsavan.driver.util.TEnums

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale

/**
 * 订单列表适配器
 */
class TOrderListAdapter(context: Context, rows: ArrayList<TOrdersItem>) : BaseAdapter() {

    /**
     * Backs getCount and getItem; the constructor stores the caller's list itself, not a copy.
     */
    var orders: ArrayList<TOrdersItem> = ArrayList()
    var showType: ShowType? = null
    /**
     * Layout inflated for each new row; only the secondary constructor sets it.
     */
    var mResId: Int = 0

    enum class ShowType {
        MAIN,
        MY
    }

    var mContext: Context? = null

    init {
        mContext = context
        this.orders = rows
    }

    constructor(context: Context, showType: ShowType, dataList: ArrayList<TOrdersItem>) : this(context, dataList) {
        this.showType = showType
        // MAIN selects item_main_order, and MY selects item_my_order.
        this.mResId = if (showType == ShowType.MAIN) R.layout.item_main_order else R.layout.item_my_order
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var convertView = convertView
        var holder: ViewHolder? = null
        if (convertView == null) {
            // Inflates a row only when there is no recycled view to reuse; it is inflated without
            // a parent.
            convertView = LayoutInflater.from(mContext).inflate(this.mResId, null)
        }

        holder = getHolder(convertView!!)
        holder.updateView(position)
        // MY rows keep the layout's default colors and icons.
        if (this.showType === ShowType.MAIN) {
            holder.updateState(position)
        }

        return convertView
    }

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

    inner class ViewHolder(convertView: View) {
        /**
         * Nullable because the divider may be missing from the chosen layout; updateView checks it
         * before use.
         */
        internal var vDivider: View? = convertView.findViewById<View>(R.id.v_divider)

        internal var ivLogo: ImageView?

        internal var tvTime: TextView? = null
        internal var tvType: TextView? = null
        internal var tvStatus: TextView? = null
        internal var tvAddressFrom: TextView? = null
        internal var tvAddressTo: TextView? = null

        init {
            ivLogo = convertView.findViewById<View>(R.id.iv_logo) as ImageView

            tvTime = convertView.findViewById<View>(R.id.tv_time) as TextView

            tvType = convertView.findViewById<View>(R.id.tv_type) as TextView
            tvStatus = convertView.findViewById<View>(R.id.tv_status) as TextView

            tvAddressFrom = convertView.findViewById<View>(R.id.tv_address_from) as TextView

            tvAddressTo = convertView.findViewById<View>(R.id.tv_address_to) as TextView
        }

        fun updateView(position: Int) {
            val order = getItem(position) as TOrdersItem

            if (vDivider != null) {
                // The first row hides its divider, so no line is drawn above the top item.
                vDivider!!.visibility = if (position == 0) View.GONE else View.VISIBLE
            }

            // Turns a full date-time with seconds into a month-and-day, hour-and-minute form.
            // Empty or unparsable times give empty text.
            tvTime!!.text = getFriendlyTime(order.ordertime, "yyyy-MM-dd HH:mm:ss", "M月d号 H:mm")

            if (order is TShowDeliveryOrderItem) {
                tvType!!.text = "包裹"
                // If the map has no entry for the state, the lookup yields null, and toString
                // renders it as the text "null".
                tvStatus!!.text = TEnums.mapDeliveryOrderState[order.deliveryState].toString() + ""
            } else {
                tvType!!.text = TEnums.mapOrderType[order.ordertype].toString()
                tvStatus!!.text = TEnums.mapOrderState[order.orderstate].toString()
            }
            tvAddressFrom!!.text = order.info
            tvAddressTo!!.text = order.dest
        }

        fun updateState(position: Int) {
            val order = getItem(position) as TOrdersItem
            var isSetGray = false
            // Only these two states make a row gray; every other state is shown in black.
            if (order.orderstate == TEnums.ORDER_STATE.DONE || order.orderstate == TEnums.ORDER_STATE.APP_COMPLETE_ORDER) {
                isSetGray = true
            }

            setTextColorGrayOrBlack(isSetGray, tvTime!!, tvType!!, tvStatus!!, tvAddressFrom!!, tvAddressTo!!)
            if (ivLogo != null) {
                // Delivery items always get the package icon, whether or not the row is gray.
                if (order is TShowDeliveryOrderItem) {
                    ivLogo!!.setImageResource(R.drawable.btn_my_pack)
                } else {
                    val logoResId = if (isSetGray) R.drawable.logo_main_order2 else R.drawable.logo_main_order1
                    ivLogo!!.setImageResource(logoResId)
                }
            }

            val logoResIdAddressFrom = if (isSetGray) R.drawable.logo_address2_from else R.drawable.logo_address1_from

            val logoResIdAddressTo = if (isSetGray) R.drawable.logo_address2_to else R.drawable.logo_address1_to

            // Sets only the left drawable, placing the start or end icon before each address.
            tvAddressFrom!!.setCompoundDrawablesWithIntrinsicBounds(logoResIdAddressFrom, 0, 0, 0)
            tvAddressTo!!.setCompoundDrawablesWithIntrinsicBounds(logoResIdAddressTo, 0, 0, 0)
        }

        private fun setTextColorGrayOrBlack(isSetGray: Boolean, vararg tvs: TextView) {
            // Reads colors through the first view's context, so at least one view must be passed;
            // updateState passes five.
            val resources = tvs[0].context.resources
            val colorGray = resources.getColor(R.color.textGrayColor)
            val colorBlack = resources.getColor(R.color.textBlackColor)
            for (i in tvs.indices) {
                val tv = tvs[i]
                tv.setTextColor(if (isSetGray) colorGray else colorBlack)
            }
        }
    }

    override fun getItem(position: Int): Any {
        return this.orders[position]
    }

    override fun getItemId(position: Int): Long {
        // The row id is simply the position.
        return position.toLong()
    }

    override fun getCount(): Int {
        return this.orders.size
    }

    fun getFriendlyTime(orderTime: String, timeFormat: String, destTimeFormat: String): String {
        var res = ""
        try {
            // An empty time skips parsing, and the result stays an empty string.
            if (orderTime.isNotEmpty()) {
                val sdf = SimpleDateFormat(timeFormat, Locale.CHINA)
                val date = sdf.parse(orderTime)
                res = SimpleDateFormat(destTimeFormat, Locale.CHINA).format(date)
            }
        } catch (e: Exception) {
            // Parse errors are passed to TTools.javaErr, and the empty result is returned.
            TTools.javaErr(e)
        }

        return res
    }
}

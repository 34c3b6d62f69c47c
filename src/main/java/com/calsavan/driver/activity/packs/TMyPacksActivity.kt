/*
 * Shows the driver's package delivery orders in a pull-to-refresh list. On creation it asks the
 * server for the orders of the current SIM number in seven order states and shows a loading
 * dialog. The reply arrives later in recvData, which refills the shared items list and either
 * attaches a new adapter or notifies the existing one. The adapter keeps the same list object, so
 * whatever recvData puts in items is what the list shows. Row taps and the phone icons inside rows
 * act only for orders in certain states.
 */
package com.calsavan.driver.activity.packs

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView

import com.eldero.youdi.driver.R
import com.calsavan.baselibs.tools.TTools
import com.calsavan.baselibs.widgets.TLoadingDialog
import com.calsavan.baselibs.widgets.ToastUtils
import com.calsavan.driver.activity.TADriverBaseActivity
import com.calsavan.driver.logic.http.THttpUtils
import com.calsavan.driver.model.http.client.TGetPackOrders
import com.calsavan.driver.model.http.server.TGetPackOrdersRes
import com.calsavan.driver.model.http.server.item.TPackListItem
import com.calsavan.driver.util.TEnums
import com.calsavan.driver.util.TEnums.DELIVERY_ORDER_STATE
import com.calsavan.driver.util.TGlobalData

class TMyPacksActivity : TADriverBaseActivity() {
    private var adapter: DeliveryAdapter? = null
    private val items = ArrayList<TPackListItem>()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_orders)
        findViews()
        initViews()
        items.clear()
        loadData()
    }

    private fun findViews() {
    }

    private fun initViews() {
        (findViewById<TextView>(R.id.tv_title)).setText(R.string.about_title)
        setBackBt()
        findViewById<ImageView>(R.id.btn_right).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.btn_right).setImageResource(R.drawable.btn_about)
        (findViewById<ImageView>(R.id.btn_right)).setOnClickListener {
            startTActivity(TPackProtoWebActivity::class.java, false)
        }

        findViewById<SwipeRefreshLayout>(R.id.srl_order).setColorSchemeResources(R.color.colorViMain)
        (findViewById<SwipeRefreshLayout>(R.id.srl_order)).setOnRefreshListener { refreshDataAndUi() }

        (findViewById<ListView>(R.id.lv_order)).setOnItemClickListener { _, _, position, _ ->
            val item = items[position]
            // Only finished, accepted or driver-assigned orders open the detail screen, which gets
            // the order id and state as the "id" and "state" extras. Taps on rows in any other
            // state, such as cancelled or running, do nothing.
            if (TEnums.DELIVERY_ORDER_STATE.FINISH == item.orderstate
                    || TEnums.DELIVERY_ORDER_STATE.GET_ORDER_SUCC == item.orderstate
                    || TEnums.DELIVERY_ORDER_STATE.HAVE_DRIVER == item.orderstate) {
                val intent = Intent(this@TMyPacksActivity, TDeliveryOrderDetailActivity::class.java)
                intent.putExtra("id", item.orderid)
                intent.putExtra("state", item.orderstate)
                startActivity(intent)
            }
        }
    }

    private fun loadData() {
        val getPackOrders = TGetPackOrders()
        getPackOrders.mobilenumber = TGlobalData.sim
        // Joins the state values into one comma-separated filter, in the form
        // "HAVE_DRIVER,GET_ORDER_SUCC,…,FINISH" using each value's toString. Only the last value
        // has no trailing comma.
        var orderState = DELIVERY_ORDER_STATE.HAVE_DRIVER.toString() + ","
        orderState += DELIVERY_ORDER_STATE.GET_ORDER_SUCC.toString() + ","
        orderState += DELIVERY_ORDER_STATE.CENTER_CANCEL.toString() + ","
        orderState += DELIVERY_ORDER_STATE.DRIVER_CANCEL.toString() + ","
        orderState += DELIVERY_ORDER_STATE.PASS_ON_CAR.toString() + ","
        orderState += DELIVERY_ORDER_STATE.RUNNING.toString() + ","
        orderState += DELIVERY_ORDER_STATE.FINISH.toString()
        getPackOrders.orderState = orderState
        // The request is only sent from here, and the reply comes back through recvData. The
        // loading dialog shown next is dismissed only when a TGetPackOrdersRes reply arrives.
        THttpUtils.getInstance().sendData(getPackOrders)
        TLoadingDialog.getInstance().showLoading("正在获取数据，请等待")
    }

    /**
     * The swipe spinner is turned off as soon as the request is sent, without waiting for the
     * reply. The loading dialog is what shows progress after that.
     */
    private fun refreshDataAndUi() {
        loadData()
        (findViewById<SwipeRefreshLayout>(R.id.srl_order)).isRefreshing = false
    }


    /**
     * Ignores any reply that is not a TGetPackOrdersRes. On a failed reply it shows the server
     * message and leaves the current rows unchanged.
     */
    override fun recvData(obj: Any) {
        if (obj is TGetPackOrdersRes) {
            TLoadingDialog.getInstance().dismiss()
            if (!obj.success) {
                ToastUtils.getInstance().showToast(obj.msg)
            } else {
                items.clear()
                items.addAll(obj.Rows)
                // The first successful reply creates the adapter around items and attaches it to
                // the list. Later replies only need a notify, because the adapter reads the same
                // items list that was just refilled.
                if (adapter == null) {
                    adapter = DeliveryAdapter(items)
                    findViewById<ListView>(R.id.lv_order).adapter = adapter
                } else {
                    adapter!!.notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * Builds rows from the list it is given, which here is the activity's items. Rows are inflated
     * with no parent, which is why the lint warning is suppressed.
     */
    @SuppressLint("InflateParams")
    private inner class DeliveryAdapter(items: ArrayList<TPackListItem>?) : BaseAdapter() {
        private var packRows = ArrayList<TPackListItem>()
        private val inflater: LayoutInflater

        /**
         * When null is passed, packRows stays the new empty list, so the adapter shows no rows.
         */
        init {
            inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            if (items != null) {
                packRows = items
            }
        }

        override fun getCount(): Int {
            return packRows.size
        }

        override fun getItem(position: Int): Any? {
            return packRows[position]
        }

        /**
         * Every row reports id 0.
         */
        override fun getItemId(position: Int): Long {
            return 0
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val convertViewRes: View
            val holder: ViewHolder
            // New rows are inflated once and their child views are cached in a ViewHolder stored
            // as the view's tag. Recycled rows reuse that holder instead of looking the views up
            // again.
            if (convertView == null) {
                convertViewRes = inflater.inflate(R.layout.item_delivery_order, null)
                holder = ViewHolder() // 将设置好的布局保存到缓存中，并将其设置在Tag里，以便后面方便取出Tag
                holder.tvIdo_objName = convertViewRes.findViewById<View>(R.id.tvIdo_objName) as TextView
                holder.tvIdo_recvAddr = convertViewRes.findViewById<View>(R.id.tvIdo_recvAddr) as TextView
                holder.ivIdo_recvPhone = convertViewRes.findViewById<View>(R.id.ivIdo_recvPhone) as ImageView
                holder.tvIdo_sendAddr = convertViewRes.findViewById<View>(R.id.tvIdo_sendAddr) as TextView
                holder.ivIdo_sendPhone = convertViewRes.findViewById<View>(R.id.ivIdo_sendPhone) as ImageView
                holder.tvIdo_state = convertViewRes.findViewById<View>(R.id.tvIdo_state) as TextView
                convertViewRes.tag = holder
            } else {
                convertViewRes = convertView
                holder = convertView.tag as ViewHolder
            }

            // Any exception while binding is logged with TTools.javaDeb, and the row is still
            // returned with whatever content it already had.
            try {
                val itemData = packRows[position]
                holder.tvIdo_objName!!.text = itemData.objName
                holder.tvIdo_recvAddr!!.text = itemData.srcPlace
                holder.tvIdo_state!!.text = TEnums.mapDeliveryOrderState[itemData.orderstate].toString()
                holder.tvIdo_sendAddr!!.text = itemData.dstPlace
                // Both phone icons show only for HAVE_DRIVER, GET_ORDER_SUCC, PASS_ON_CAR and
                // RUNNING orders. Both branches set visibility, because a recycled row may still
                // carry the previous item's setting.
                if (DELIVERY_ORDER_STATE.HAVE_DRIVER != itemData.orderstate
                        && DELIVERY_ORDER_STATE.GET_ORDER_SUCC != itemData.orderstate
                        && DELIVERY_ORDER_STATE.PASS_ON_CAR != itemData.orderstate
                        && DELIVERY_ORDER_STATE.RUNNING != itemData.orderstate) {
                    holder.ivIdo_recvPhone!!.visibility = View.GONE
                    holder.ivIdo_sendPhone!!.visibility = View.GONE
                } else {
                    holder.ivIdo_recvPhone!!.visibility = View.VISIBLE
                    holder.ivIdo_sendPhone!!.visibility = View.VISIBLE
                }

                // The listeners are set again on every bind so a recycled row calls the current
                // item's numbers. The receive-place icon dials srcPhone and the send-place icon
                // dials dstPhone. ACTION_CALL places the call directly rather than opening the
                // dialer.
                holder.ivIdo_recvPhone!!.setOnClickListener {
                    val intent = Intent(Intent.ACTION_CALL, Uri.parse("tel:" + itemData.srcPhone))
                    startActivity(intent)
                }
                holder.ivIdo_sendPhone!!.setOnClickListener {
                    val intent = Intent(Intent.ACTION_CALL, Uri.parse("tel:" + itemData.dstPhone))
                    startActivity(intent)
                }
            } catch (e: Exception) {
                TTools.javaDeb(e)
            }

            return convertViewRes
        }

        /**
         * Holds one row's looked-up views so they can be rebound without searching for them again.
         */
        private inner class ViewHolder {
            internal var tvIdo_objName: TextView? = null
            internal var tvIdo_recvAddr: TextView? = null
            internal var tvIdo_state: TextView? = null
            internal var tvIdo_sendAddr: TextView? = null
            internal var ivIdo_recvPhone: ImageView? = null
            internal var ivIdo_sendPhone: ImageView? = null
        }
    }
}

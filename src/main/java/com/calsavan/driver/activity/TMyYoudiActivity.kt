/*
 * Shows the driver's profile and order list. Each onResume and each pull-to-refresh sends a
 * TGetDriverInfo request. The TGetDriverInfoRes reply arrives in recvData, which clears the
 * loading indicators and fills the profile views and the list adapter. Tapping an order opens one
 * of three order screens, chosen by the order's state, and passes the order item along. A card
 * button is shown only for one city code. Its label and its target depend on whether
 * TGlobalData.driverInfo has a jykh value.
 */
package com.calsavan.driver.activity

import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import com.eldero.youdi.driver.R
import com.calsavan.baselibs.tools.TTools
import com.calsavan.baselibs.widgets.TLoadingDialog
import com.calsavan.baselibs.widgets.ToastUtils
import com.calsavan.driver.activity.order.TOrder1Activity
import com.calsavan.driver.activity.order.TOrder2Activity
import com.calsavan.driver.activity.order.TOrder3Activity
import com.calsavan.driver.activity.setting.TBindCardActivity
import com.calsavan.driver.activity.setting.TShowDriverCardInfoActivity
import com.calsavan.driver.adapter.TOrdersAdapter
import com.calsavan.driver.logic.http.THttpUtils
import com.calsavan.driver.model.http.client.TGetDriverInfo
import com.calsavan.driver.model.http.server.TGetDriverInfoRes
import com.calsavan.driver.model.http.server.item.TOrdersItem
import com.calsavan.driver.util.TEnums
import com.calsavan.driver.util.TGlobalData
import com.calsavan.driver.util.TMapUtil

class TMyYoudiActivity : TADriverBaseActivity() {

    /**
     * The adapter stays null until the first successful reply. A tap on an order before then
     * throws on the !!, and the error is caught and logged in onOrderClick.
     */
    var adapter: TOrdersAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_youdi)
        // If init() throws, for example on a null TGlobalData.baseModel, the error is logged. The
        // rest of init is skipped but the screen still opens.
        try {
            init()
        } catch (e: Exception) {
            TTools.javaErr(e)
        }
    }


    /**
     * 初始化
     */
    private fun init() {
        findViewById<TextView>(R.id.tv_title).setText(R.string.pub_app_name)
        setBackBt()

        // With isHL set, a different logo replaces the one in the layout.
        if (TGlobalData.isHL) {
            findViewById<ImageView>(R.id.img_youdi_list_logo).setImageResource(R.drawable.logo_hl)
        }

        findViewById<SwipeRefreshLayout>(R.id.srl_order).setColorSchemeResources(R.color.colorViMain)
        findViewById<SwipeRefreshLayout>(R.id.srl_order).setOnRefreshListener { loadData() }
        findViewById<ListView>(R.id.lv_order).setOnItemClickListener { parent, view, position, id ->
            onOrderClick(position)
        }

        //当城市代码为025时，才显示绑卡按钮
        if (TGlobalData.baseModel!!.cityCode == "025") {
            findViewById<TextView>(R.id.tv_smk).visibility = View.VISIBLE
            // An empty jykh means no card is bound, so the button offers binding; otherwise it
            // shows the card info. Until the driver info has come the label offers binding.
            if (TGlobalData.driverInfo?.jykh.isNullOrEmpty()) {
                findViewById<TextView>(R.id.tv_smk).setText(R.string.bind_card_number)
            } else {
                findViewById<TextView>(R.id.tv_smk).setText("卡片信息")
            }
        } else {
            findViewById<TextView>(R.id.tv_smk).visibility = View.GONE
        }

        // The click handler is attached whatever the city code. It reads TGlobalData.driverInfo at
        // click time, so if that is still null the exception is logged and nothing opens.
        findViewById<LinearLayout>(R.id.ll_smk).setOnClickListener {
            try {
                if (TGlobalData.driverInfo!!.jykh.length == 0) {
                    startTActivity(TBindCardActivity::class.java, false)
                } else {
                    startTActivity(TShowDriverCardInfoActivity::class.java, false)
                }

            } catch (e: Exception) {
                TTools.javaErr(e)
            }

        }
    }

    /**
     * 加载数据
     */
    private fun loadData() {
        val getDriverInfo = TGetDriverInfo()
        // The request asks for the driver matching TGlobalData.sim.
        getDriverInfo.mobilenumber = TGlobalData.sim
        THttpUtils.instance.sendData(getDriverInfo)
        // The loading dialog is dismissed in recvData when the reply arrives.
        TLoadingDialog.instance.showLoading(R.string.loading_wait)
    }

    /**
     * 显示司机信息
     * @param driverInfo 司机信息
     */
    private fun showDriverInfo(driverInfo: TGetDriverInfoRes) {
        findViewById<TextView>(R.id.tv_name).setText(driverInfo.name)
        findViewById<TextView>(R.id.tv_license).setText(driverInfo.carno)
        findViewById<TextView>(R.id.tv_certificate).setText(driverInfo.sjdm)

        findViewById<TextView>(R.id.tv_order_number).setText(driverInfo.ordercount.toString())
        // "%%" prints a literal percent sign. For example, a praiserate of 97.5 shows as "97.50%".
        findViewById<TextView>(R.id.tv_praise_rate).setText(String.format("%.2f%%", driverInfo.praiserate))
        findViewById<TextView>(R.id.tv_miss_number).setText(driverInfo.cancelcount.toString())

        // The label follows the global TGlobalData.driverInfo, not the reply passed in, and uses
        // the same empty-jykh rule as init.
        if (TGlobalData.driverInfo!!.jykh.length == 0) {
            findViewById<TextView>(R.id.tv_smk).setText(R.string.bind_card_number)
        } else {
            findViewById<TextView>(R.id.tv_smk).setText("卡片信息")
        }

        // The adapter is built from the first reply's rows. Later replies hand over their rows
        // and call notifyDataSetChanged.
        if (adapter == null) {
            adapter = TOrdersAdapter(this, driverInfo.rows)
            findViewById<ListView>(R.id.lv_order).adapter = adapter
        } else {
            adapter!!.orders = driverInfo.rows
            adapter!!.notifyDataSetChanged()
        }
    }


    /**
     * 列表点击事件
     * @param position 点击的Item位置
     */
    private fun onOrderClick(position: Int) {
        try {
            // The position indexes the adapter's current orders. A position out of range, or a
            // null adapter, lands in the catch block below and is only logged.
            val orderItem = adapter!!.orders.get(position)

            var intent: Intent? = null
            // States map to screens as follows: executing or accepted orders open TOrder1Activity,
            // ABOARD opens TOrder2Activity and DONE opens TOrder3Activity. Any other state leaves
            // intent null, and nothing opens.
            if (orderItem.orderstate == TEnums.ORDER_STATE.ORDER_EXECUTING || orderItem.orderstate == TEnums.ORDER_STATE.ACCEPT_SUCCESS) {
                // Outside test mode, an active order opens only once a location fix exists.
                // Otherwise a toast is shown and the tap is ignored.
                if (!TGlobalData.isTest && !TMapUtil.instance.hasLocation()) {
                    ToastUtils.instance.showToast("尚未定位，请稍后再试")
                    return
                }
                intent = Intent(this, TOrder1Activity::class.java)
            } else if (orderItem.orderstate == TEnums.ORDER_STATE.ABOARD) {
                intent = Intent(this, TOrder2Activity::class.java)
            } else if (orderItem.orderstate == TEnums.ORDER_STATE.DONE) {
                intent = Intent(this, TOrder3Activity::class.java)
            }
            if (intent !== null) {
                val bundle = Bundle()
                // The order goes to the target screen as a Serializable under
                // TOrdersItem.ORDER_ITEM.
                bundle.putSerializable(TOrdersItem.ORDER_ITEM, orderItem)
                intent.putExtras(bundle)
                startActivity(intent)
            }
        } catch (e: Exception) {
            TTools.javaErr(e)
        }
    }

    override fun recvData(obj: Any) {
        if (obj is TGetDriverInfoRes) {
            // The refresh spinner and the loading dialog are cleared on failure as well as on
            // success, so a failed reply never leaves them showing.
            findViewById<SwipeRefreshLayout>(R.id.srl_order).setRefreshing(false)
            TLoadingDialog.instance.dismiss()
            if (!obj.success) {
                ToastUtils.instance.showToast(obj.msg)
            } else {
                showDriverInfo(obj)
            }
        }
    }

    override fun onResume() {
        // super.onResume registers this screen as a receiver before the request goes out, so the
        // reply is not missed.
        super.onResume()
        // Reloading on every resume refreshes the list when the driver comes back from an order
        // screen.
        loadData()
    }


}

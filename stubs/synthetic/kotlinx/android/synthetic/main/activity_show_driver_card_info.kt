/*
 * Stand-in for the accessors the removed Kotlin Android Extensions plugin generated for
 * kotlinx.android.synthetic.main.activity_show_driver_card_info: each returns findViewById for its id.
 */
package kotlinx.android.synthetic.main.activity_show_driver_card_info

import android.app.Activity
import android.support.v4.widget.SwipeRefreshLayout
import android.widget.ListView
import android.widget.TextView
import com.eldero.youdi.driver.R

val Activity.btAsdci_payType: TextView get() = findViewById(R.id.btAsdci_payType)
val Activity.btAsdci_payTime: TextView get() = findViewById(R.id.btAsdci_payTime)
val Activity.sw_msg: SwipeRefreshLayout get() = findViewById(R.id.sw_msg)
val Activity.lv_msg: ListView get() = findViewById(R.id.lv_msg)
val Activity.tvAsdci_cardNo: TextView get() = findViewById(R.id.tvAsdci_cardNo)
val Activity.tvAsdci_cardMoney: TextView get() = findViewById(R.id.tvAsdci_cardMoney)

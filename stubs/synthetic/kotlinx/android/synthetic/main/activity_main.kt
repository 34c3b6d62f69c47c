/*
 * Stand-in for the accessors the removed Kotlin Android Extensions plugin generated for
 * kotlinx.android.synthetic.main.activity_main: each returns findViewById for its id.
 */
package kotlinx.android.synthetic.main.activity_main

import android.app.Activity
import android.support.v4.widget.SwipeRefreshLayout
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.eldero.youdi.driver.R

/**
 * Each accessor calls findViewById on every read, unlike Kotlin Android Extensions, which caches
 * the views per activity.
 */
val Activity.tv_title: TextView get() = findViewById(R.id.tv_title)
val Activity.btn_left: ImageView get() = findViewById(R.id.btn_left)
val Activity.btn_right: ImageView get() = findViewById(R.id.btn_right)
val Activity.srl_order: SwipeRefreshLayout get() = findViewById(R.id.srl_order)
val Activity.tb_receive_order: CompoundButton get() = findViewById(R.id.tb_receive_order)
val Activity.lv_order: ListView get() = findViewById(R.id.lv_order)
val Activity.tv_date: TextView get() = findViewById(R.id.tv_date)
val Activity.tv_new_order_number: TextView get() = findViewById(R.id.tv_new_order_number)

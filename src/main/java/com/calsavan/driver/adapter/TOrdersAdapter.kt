/*
 * Shows a list of orders as rows of the item_my_order layout. getView reuses a recycled row view
 * when one is passed in and otherwise inflates a new one. getHolder then finds that row's
 * ViewHolder, storing it in the view's tag the first time, and updateView copies the order at the
 * row's position into its text views. The adapter keeps a reference to the list it was given and
 * reads it on every count and item request.
 */
package com.calsavan.driver.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.eldero.youdi.driver.R
import com.calsavan.driver.model.http.server.item.TOrdersItem
import com.calsavan.driver.util.TEnums

class TOrdersAdapter(context: Context, rows: ArrayList<TOrdersItem>) : BaseAdapter() {

    /**
     * Holds the same list object passed to the constructor, not a copy.
     */
    var orders: ArrayList<TOrdersItem> = arrayListOf()
    var inflater: LayoutInflater? = null

    inner class ViewHolder(convertView: View) {

        internal var vDivider: View? = null
        internal var tvTime: TextView
        internal var tvType: TextView
        internal var tvStatus: TextView
        internal var tvAddressFrom: TextView
        internal var tvAddressTo: TextView

        init {
            // Assigned without a cast and kept nullable, so the layout need not contain v_divider.
            this.vDivider = convertView.findViewById(R.id.v_divider)
            this.tvTime = convertView.findViewById(R.id.tv_time) as TextView
            this.tvType = convertView.findViewById(R.id.tv_type) as TextView
            this.tvStatus = convertView.findViewById(R.id.tv_status) as TextView
            this.tvAddressFrom = convertView.findViewById(R.id.tv_address_from) as TextView
            this.tvAddressTo = convertView.findViewById(R.id.tv_address_to) as TextView
        }

        fun updateView(position: Int) {
            val order = getItem(position) as TOrdersItem

            if (vDivider != null) {
                // Hides the divider on the first row only, so the list does not begin with a line
                // above it.
                vDivider!!.visibility = if (position == 0) View.GONE else View.VISIBLE
            }

            tvTime.text = order.ordertime
            tvType.text = TEnums.mapOrderType[order.ordertype].toString()
            tvStatus.text = TEnums.mapOrderState[order.orderstate].toString()
            tvAddressFrom.text = order.info
            tvAddressTo.text = order.dest
        }

    }

    init {
        this.orders = rows
        inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    }

    override fun getItemId(position: Int): Long {
        // The id is just the position, so it is not tied to a particular order once the list
        // changes.
        return position.toLong()
    }

    override fun getCount(): Int {
        return orders.size
    }

    override fun getItem(position: Int): Any {
        return orders[position]
    }

    @SuppressLint("InflateParams")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        if (convertView == null) {
            convertView = inflater!!.inflate(R.layout.item_my_order, null)
        }
        val holder = getHolder(convertView!!)
        holder.updateView(position)
        return convertView
    }

    //view复用
    fun getHolder(convertView: View): ViewHolder {
        val holder: ViewHolder
        // A null tag marks a freshly inflated view. Any non-null tag is assumed to be a
        // ViewHolder, and the cast below fails otherwise.
        if (convertView.tag == null) {
            holder = ViewHolder(convertView)
            convertView.tag = holder
        } else {
            holder = convertView.tag as ViewHolder
        }
        return holder
    }

}

/*
 * Holds an order cancellation with the orderID and a one-byte reason code. Callers can set the
 * code through setReason, which turns the nested OrderCancelReason enum into the matching
 * TEnums.CANCEL_REASON value. They can also assign the reason property directly with any byte.
 */
package com.calsavan.driver.model.udp.server

import com.calsavan.driver.model.udp.gen.TACon2ServerProtoItem
import com.calsavan.driver.util.TEnums

class TAB04DeliverySCancelOrder : TACon2ServerProtoItem() {
    enum class OrderCancelReason {
        Accident, Jam, Other
    }

    var orderID: Int = 0
    /**
     * Stays 0 until set; a direct assignment skips the enum mapping and accepts any byte.
     */
    var reason: Byte = 0


    /**
     * Codes are mapped explicitly to TEnums.CANCEL_REASON (Accident 0, Jam 1, Other 2), so
     * reordering the enum leaves them unchanged.
     */
    fun setReason(reason: OrderCancelReason) {
        // The when covers all three enum constants, so every call overwrites the stored code.
        when (reason) {
            TAB04DeliverySCancelOrder.OrderCancelReason.Accident -> this.reason = TEnums.CANCEL_REASON.Accident.toByte()
            TAB04DeliverySCancelOrder.OrderCancelReason.Jam -> this.reason = TEnums.CANCEL_REASON.Jam.toByte()
            TAB04DeliverySCancelOrder.OrderCancelReason.Other -> this.reason = TEnums.CANCEL_REASON.Other.toByte()
        }
    }

    override fun toString(): String {
        return "TAB04DeliverySCancelOrder(orderID=$orderID, reason=$reason)"
    }
}

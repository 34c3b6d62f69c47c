/*
 * Pairs every 16-bit message id with the class that models it, in two nested tables. sendCls
 * returns the client table and recvCls returns the server table, as Class objects rather than
 * instances. In each table, every Short property holds one id, and its TEnumAnno names the message
 * class for that id. The ids are instance properties with initializers, so their values exist only
 * on an instance of the table class, not on the Class object itself.
 */
package com.calsavan.driver.model.udp.gen

import com.calsavan.baselibs.proto.anno.TEnumAnno
import com.calsavan.baselibs.proto.interfaces.TIProtocolEnum
import com.calsavan.driver.model.udp.client.T0001GenAns
import com.calsavan.driver.model.udp.client.T0002HeartBeat
import com.calsavan.driver.model.udp.client.T0200PositionMessage
import com.calsavan.driver.model.udp.client.T0B01DriverAcceptMessage
import com.calsavan.driver.model.udp.client.T0B07OrderCompleteMessage
import com.calsavan.driver.model.udp.client.T0B08DriverCancelMessage
import com.calsavan.driver.model.udp.client.T0BC0BookedOrderProceedMessage
import com.calsavan.driver.model.udp.client.T0BC1AboardMessage
import com.calsavan.driver.model.udp.client.T0BC2OrderStatusCheckACKMessage
import com.calsavan.driver.model.udp.client.T0BC3CheckOutMessage
import com.calsavan.driver.model.udp.client.T0BC4SendCurrMoney
import com.calsavan.driver.model.udp.client.T2B01DriverSign
import com.calsavan.driver.model.udp.client.T2B02DeliveryCGetOrder
import com.calsavan.driver.model.udp.client.T2B03DeliveryCCancelOrder
import com.calsavan.driver.model.udp.client.T2B04DeliveryCRecvPack
import com.calsavan.driver.model.udp.client.T2B05DeliveryCFinishOrder
import com.calsavan.driver.model.udp.client.T2BC4NetCheckOutMessage
import com.calsavan.driver.model.udp.client.TSureDjOrder
import com.calsavan.driver.model.udp.server.T8001ServerGenRes
import com.calsavan.driver.model.udp.server.T8300NoticeMsg
import com.calsavan.driver.model.udp.server.T8B00CenterOrderNoticeMessage
import com.calsavan.driver.model.udp.server.T8B01CenterOrderCreateMessage
import com.calsavan.driver.model.udp.server.T8B09CenterOrderCancelMessage
import com.calsavan.driver.model.udp.server.T8BC1CenterAboardMessage
import com.calsavan.driver.model.udp.server.T8BC2CenterOrderStatusCheckMessage
import com.calsavan.driver.model.udp.server.T8BC3CenterOrderStatusSyncMessage
import com.calsavan.driver.model.udp.server.T8BC4CenterOrderSyncMessage
import com.calsavan.driver.model.udp.server.T8F12CenterSendDjOrder
import com.calsavan.driver.model.udp.server.T8F13CenterResDjRes
import com.calsavan.driver.model.udp.server.TAB01Loginout
import com.calsavan.driver.model.udp.server.TAB02DelivySSendOrder
import com.calsavan.driver.model.udp.server.TAB03DeliverySSendOrderRes
import com.calsavan.driver.model.udp.server.TAB04DeliverySCancelOrder
import com.calsavan.driver.model.udp.server.TAB05DeliverySSyncOrder
import com.calsavan.driver.model.udp.server.TAB06DeliverySSyncOrderStatus

class TCon2ServerEnum : TIProtocolEnum {

    /**
     * The custom getter runs on every access and always returns the nested client class, never an
     * object of it.
     */
    override val sendCls: Class<*> get() {
        return TCon2ServerEnum.client::class.java
    }

    /**
     * Works the same way as sendCls, but returns the nested server table.
     */
    override val recvCls: Class<*> get() {
        return TCon2ServerEnum.server::class.java
    }

    /**
     * Every id here is at most 0x7FFF, so the hex literal fits a Short at compile time and needs
     * no toShort(). A literal above that range would not compile with the explicit Short type.
     */
    open class client {
        @TEnumAnno(cls = T2B01DriverSign::class)
        val t2B01DriverSign: Short = 0x2B01
        @TEnumAnno(cls = T0001GenAns::class)
        val t0001GenAns: Short = 0x0001
        @TEnumAnno(cls = T0002HeartBeat::class)
        val t0002HeartBeat: Short = 0x0002
        @TEnumAnno(cls = T0B01DriverAcceptMessage::class)
        val t0B01DriverAcceptMessage: Short = 0x0B01
        @TEnumAnno(cls = T0200PositionMessage::class)
        val t0200PositionMessage: Short = 0x0200
        @TEnumAnno(cls = T0B07OrderCompleteMessage::class)
        val t0B07OrderCompleteMessage: Short = 0x0B07
        @TEnumAnno(cls = T0B08DriverCancelMessage::class)
        val t0B08OrderCancelMessage: Short = 0x0B08
        @TEnumAnno(cls = T0BC0BookedOrderProceedMessage::class)
        val t0BC0BookedOrderProceedMessage: Short = 0x0BC0
        @TEnumAnno(cls = T0BC1AboardMessage::class)
        val t0BC1AboardMessage: Short = 0x0BC1

        /**
         * The ids 0x0BC1 to 0x0BC4 and 0x0B01 each differ from a server id (0x8BC1 to 0x8BC4,
         * 0x8B01) only in the top bit.
         */
        @TEnumAnno(cls = T0BC2OrderStatusCheckACKMessage::class)
        val t0BC2OrderStatusCheckACKMessage: Short = 0x0BC2
        @TEnumAnno(cls = T0BC3CheckOutMessage::class)
        val t0BC3CheckOutMessage: Short = 0x0BC3
        @TEnumAnno(cls = T0BC4SendCurrMoney::class)
        val t0BC4SendCurrMoney: Short = 0x0BC4
        @TEnumAnno(cls = T2BC4NetCheckOutMessage::class)
        val t2BC4NetCheckOutMessage: Short = 0x2BC4

        /**
         * This id is written in lowercase hex and differs from the server's 0x8f12 only in the top
         * bit. The two ids sit in separate tables, so neither field shadows the other.
         */
        @TEnumAnno(cls = TSureDjOrder::class)
        val tSureDjOrder: Short = 0x0f12

        @TEnumAnno(cls = T2B03DeliveryCCancelOrder::class)
        val t2B03DeliveryCCancelOrder: Short = 0x2B03
        @TEnumAnno(cls = T2B02DeliveryCGetOrder::class)
        val t2B02DeliveryCGetOrder: Short = 0x2B02
        @TEnumAnno(cls = T2B04DeliveryCRecvPack::class)
        val t2B04DeliveryCRecvPack: Short = 0x2B04
        @TEnumAnno(cls = T2B05DeliveryCFinishOrder::class)
        val t2B05DeliveryCFinishOrder: Short = 0x2B05

    }

    /**
     * Every id in this table exceeds 0x7FFF, so each one is written as an Int literal and narrowed
     * with toShort(). That keeps the low 16 bits and gives a negative value: 0x8001 becomes -32767
     * and 0xab01 becomes -21759. A raw id held as an unsigned Int, such as 43777, matches no field
     * here until it is narrowed the same way.
     */
    open class server {

        @TEnumAnno(cls = T8001ServerGenRes::class)
        val t8001ServerGenRes: Short = 0x8001.toShort()
        @TEnumAnno(cls = TAB01Loginout::class)
        val tAB01Loginout: Short = 0xab01.toShort()
        @TEnumAnno(cls = T8B00CenterOrderNoticeMessage::class)
        val t8B00CenterOrderNoticeMessage: Short = 0x8b00.toShort()
        @TEnumAnno(cls = T8B01CenterOrderCreateMessage::class)
        val t8B01CenterOrderCreateMessage: Short = 0x8b01.toShort()
        @TEnumAnno(cls = T8B09CenterOrderCancelMessage::class)
        val t8B09CenterOrderCancelMessage: Short = 0x8b09.toShort()
        @TEnumAnno(cls = T8BC1CenterAboardMessage::class)
        val t8BC1CenterAboardMessage: Short = 0x8bc1.toShort()
        /**
         * From here through t8F12CenterSendDjOrder the type is inferred rather than declared.
         * toShort() still makes each one a Short, like the explicitly typed fields.
         */
        @TEnumAnno(cls = T8BC2CenterOrderStatusCheckMessage::class)
        val t8BC2CenterOrderStatusCheckMessage = 0x8bc2.toShort()
        @TEnumAnno(cls = T8BC3CenterOrderStatusSyncMessage::class)
        val t8BC3CenterOrderStatusSyncMessage = 0x8bc3.toShort()
        @TEnumAnno(cls = T8BC4CenterOrderSyncMessage::class)
        val t8BC4CenterOrderSyncMessage = 0x8bc4.toShort()

        @TEnumAnno(cls = T8300NoticeMsg::class)
        val t8300NoticeMsg = 0x8300.toShort()

        //msg id=0x8f13,中心收到司机抢单应答
        @TEnumAnno(cls = T8F13CenterResDjRes::class)
        val t8F13CenterResDjRes = 0x8f13.toShort()
        //msg id=8f12,中心下发司机抢单消息
        @TEnumAnno(cls = T8F12CenterSendDjOrder::class)
        val t8F12CenterSendDjOrder = 0x8f12.toShort()

        /**
         * Together with tAB01Loginout, these fields fill the 0xab01 to 0xab06 range, declared out
         * of numeric order. After narrowing, 0xab02 becomes -21758 and 0xab06 becomes -21754.
         */
        @TEnumAnno(cls = TAB02DelivySSendOrder::class)
        val tAB02DelivySSendOrder: Short = 0xab02.toShort()
        @TEnumAnno(cls = TAB04DeliverySCancelOrder::class)
        val tAB04DeliverySCancelOrder: Short = 0xab04.toShort()
        @TEnumAnno(cls = TAB03DeliverySSendOrderRes::class)
        val tAB03DeliverySSendOrderRes: Short = 0xab03.toShort()
        @TEnumAnno(cls = TAB05DeliverySSyncOrder::class)
        val tAB05DeliverySSyncOrder: Short = 0xab05.toShort()
        @TEnumAnno(cls = TAB06DeliverySSyncOrderStatus::class)
        val tAB06DeliverySSyncOrderStatus: Short = 0xab06.toShort()

    }


}

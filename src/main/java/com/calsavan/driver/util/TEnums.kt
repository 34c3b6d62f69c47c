/*
 * Defines numeric code tables for orders, delivery, payment, cancellation, vehicles, connection
 * state and app settings, each held as constants in the companion of a nested class, most with a
 * @TEnumAnno description. The companion of TEnums owns seven HashMaps, and on its first
 * initialization it passes seven of the nested classes, each with TEnum.TYPE_DESC and its own map,
 * to TEnum.parseEnum. TCONN_STATE, VELTYPE and CURRENT_LOCATIONSTATE are never passed, so they
 * serve only as plain constants. Several tables reuse the same numbers for parallel meanings.
 */
package com.calsavan.driver.util

import android.annotation.SuppressLint

import com.calsavan.baselibs.proto.anno.TEnum
import com.calsavan.baselibs.proto.anno.TEnumAnno

import java.util.HashMap

// 所有需要解析的常亮定义（注意要放在@TEnums内部）
@SuppressLint("UseSparseArrays")
class TEnums {
    /**
     * Kotlin runs companion property initializers and init blocks in source order, so the seven
     * maps exist before the init block hands them to parseEnum; moving init above the declarations
     * would pass maps that are not yet assigned.
     */
    companion object {
        /**
         * These maps are declared var, so any caller may replace one, after which the contents
         * produced in init are no longer reachable through that field.
         */
        var mapDeliveryOrderState: HashMap<Any, Any> = HashMap()
        var mapDeliveryOrderLevel: HashMap<Any, Any> = HashMap()
        var mapPaystate: HashMap<Any, Any> = HashMap()
        var mapCancelReason: HashMap<Any, Any> = HashMap()
        var mapOrderType: HashMap<Any, Any> = HashMap()
        var mapSettings: HashMap<Any, Any> = HashMap()
        var mapOrderState: HashMap<Any, Any> = HashMap()

        /**
         * Each call pairs one nested class with its own map; pairing a class with the wrong map
         * would mix one table into another's field.
         */
        init {
            TEnum.parseEnum(DELIVERY_ORDER_STATE::class.java, TEnum.TYPE_DESC,
                    mapDeliveryOrderState)
            TEnum.parseEnum(DELIVERY_ORDER_LEVEL::class.java,
                    TEnum.TYPE_DESC, mapDeliveryOrderLevel)
            TEnum.parseEnum(PAY_STATE::class.java, TEnum.TYPE_DESC,
                    mapPaystate)
            TEnum.parseEnum(ORDER_TYPE::class.java, TEnum.TYPE_DESC,
                    mapOrderType)
            TEnum.parseEnum(SETTINGS::class.java, TEnum.TYPE_DESC,
                    mapSettings)
            TEnum.parseEnum(ORDER_STATE::class.java, TEnum.TYPE_DESC,
                    mapOrderState)
            TEnum.parseEnum(CANCEL_REASON::class.java, TEnum.TYPE_DESC,
                    mapCancelReason)
        }
    }

        /**
         * Order type codes skip 3 and 4: ORDER_DJ is 5 and the two ride-hailing types follow at 6
         * and 7, so code that switches on type must not assume a contiguous range.
         */
        open class ORDER_TYPE {

            companion object {

                /**
                 * ORDER_REAL is a val while the rest are vars with private setters; only code
                 * inside this companion could reassign them, and none here does, so every code
                 * stays fixed.
                 */
                @TEnumAnno(desc = "即时订单")
                val ORDER_REAL = 0
                @TEnumAnno(desc = "预约订单")
                var ORDER_BOOKING = 1
                    private set
                @TEnumAnno(desc = "指派订单")
                var ORDER_ZP = 2
                    private set
                @TEnumAnno(desc = "代驾订单")
                var ORDER_DJ = 5
                    private set
                @TEnumAnno(desc = "网约车即时")
                var NET_ORDER_REAL = 6
                    private set
                @TEnumAnno(desc = "网约车预约")
                var NET_ORDER_BOOKING = 7
                    private set

            }


        }

        /**
         * These codes match DELIVERY_ORDER_STATE for 4 to 9, 13, 14, 25 and 98 with parallel
         * meanings; 14 is "passenger aboard" here and "goods in transit" there.
         */
        open class ORDER_STATE {

            companion object {

                @TEnumAnno(desc = "抢单失败")
                var ACCEPT_FAILE = 4
                    private set
                @TEnumAnno(desc = "抢单成功")
                var ACCEPT_SUCCESS = 5
                    private set
                @TEnumAnno(desc = "中心取消订单")
                var CENTER_CANCEL_ORDER = 6
                    private set
                @TEnumAnno(desc = "司机取消订单")
                var APP_CANCEL_ORDER = 7
                    private set
                @TEnumAnno(desc = "订单完成")
                var DONE = 8
                    private set
                @TEnumAnno(desc = "司机完成订单")
                var APP_COMPLETE_ORDER = 9
                    private set
                @TEnumAnno(desc = "司机申请取消订单")
                var APP_ASK_CANCEL_ORDER = 13
                    private set
                /**
                 * CENTER_CANCEL repeats the value 6 and the description of CENTER_CANCEL_ORDER, so
                 * a check against either name matches the same state code.
                 */
                @TEnumAnno(desc = "中心取消订单")
                var CENTER_CANCEL = 6  // 同 0006
                    private set
                @TEnumAnno(desc = "乘客已上车")
                var ABOARD = 14
                    private set
                @TEnumAnno(desc = "订单正在执行")
                var ORDER_EXECUTING = 25
                    private set
                @TEnumAnno(desc = "订单过期")
                var ORDER_EXPIRED = 98     // 订单过期
                    private set

            }
        }

        open class TCONN_STATE {
            companion object {
                val DIS_CONN = 0    // 未连接
                var CONNING = 1     // 连接中
                    private set
                var CONNECTED = 2   // 已连接
                    private set
            }
        }

        open class CANCEL_REASON {

            companion object {
                @TEnumAnno(desc = "事故")
                val Accident = 0
                @TEnumAnno(desc = "路堵")
                var Jam = 1
                    private set
                @TEnumAnno(desc = "其他")
                var Other = 2
                    private set

            }

        }

        /**
         * Codes run 0 to 10, then 13, 14, 25, 65, 98 and 99, so the range is sparse; INIT is 99,
         * kept apart from NO_CAR at 0.
         */
        open class DELIVERY_ORDER_STATE {

            companion object {

                @TEnumAnno(desc = "无车抢单")
                val NO_CAR = 0    // 无车
                @TEnumAnno(desc = "初始")
                var INIT = 99
                    private set
                @TEnumAnno(desc = "等待司机抢单")
                var WAIT_DRIVER = 1
                    private set
                @TEnumAnno(desc = "已有司机抢单")
                var HAVE_DRIVER = 2
                    private set
                @TEnumAnno(desc = "正在下发给车机抢单成功")
                var GET_DEV_ORDER_SUCC = 3
                    private set
                @TEnumAnno(desc = "抢单失败")
                var GET_ORDER_FIAIL = 4
                    private set
                @TEnumAnno(desc = "抢单成功")
                var GET_ORDER_SUCC = 5
                    private set
                @TEnumAnno(desc = "中心取消订单")
                var CENTER_CANCEL = 6
                    private set
                @TEnumAnno(desc = "司机取消订单")
                var DRIVER_CANCEL = 7
                    private set
                @TEnumAnno(desc = "订单完成")
                var FINISH = 8
                    private set
                @TEnumAnno(desc = "司机完成订单")
                var DRIVER_FINISH = 9
                    private set
                @TEnumAnno(desc = "搜索无车")
                var SEARCH_CAR_NULL = 10
                    private set
                @TEnumAnno(desc = "司机申请取消订单")
                var DRIVER_REQ_CANCEL = 13
                    private set
                @TEnumAnno(desc = "正在运送货物")
                var PASS_ON_CAR = 14
                    private set
                @TEnumAnno(desc = "订单正在执行")
                var RUNNING = 25
                    private set
                @TEnumAnno(desc = "订单过期")
                var OUT_DATE = 98  // 订单过期
                    private set
                /**
                 * NO_FUNC is 65 but is declared after OUT_DATE at 98, so declaration order does
                 * not follow numeric order.
                 */
                @TEnumAnno(desc = "未开通此项业务")
                var NO_FUNC = 65  // 未开通此项业务
                    private set

            }


        }

        /**
         * Level 0 means same-day delivery, while 1, 2 and 3 mean delivery within 2, 5 and 8 hours,
         * so the hour count cannot be computed from the code by arithmetic.
         */
        open class DELIVERY_ORDER_LEVEL {

            companion object {
                @TEnumAnno(desc = "普通级别，当天到货")
                val NORMAL = 0    // 普通级别，当天到货
                @TEnumAnno(desc = "2小时内到货")
                var RECV_2 = 1
                    private set
                @TEnumAnno(desc = "5小时内到货")
                var RECV_5 = 2
                    private set
                @TEnumAnno(desc = "8小时内到货")
                var RECV_8 = 3
                    private set

            }


        }

        /**
         * Payment state is a two-value flag: 0 means unpaid and 1 means paid.
         */
        open class PAY_STATE {

            companion object {
                @TEnumAnno(desc = "未支付")
                val NO_PAY = 0    // 未支付
                @TEnumAnno(desc = "已支付")
                var PAYED = 1
                    private set

            }


        }

        /**
         * Vehicle types start at 1, not 0; this table is annotated but is never parsed in init, so
         * no map holds its descriptions.
         */
        class VELTYPE {

            companion object {
                // 车辆类型
                @TEnumAnno(desc = "普通")
                var NORMAL = 1  // 普通
                    private set
                @TEnumAnno(desc = "残疾专用")
                var CJ = 2
                    private set
                @TEnumAnno(desc = "高级")
                var GJ = 3
                    private set
                @TEnumAnno(desc = "电召专用")
                var NET = 4
                    private set

            }

        }

        /**
         * This is a two-value flag, 0 for an unchanged location and 1 for a changed one; it is
         * also never parsed in init.
         */
        class CURRENT_LOCATIONSTATE {
            companion object {

                @TEnumAnno(desc = "不变")
                val CURRENT_LOCATION_NO_CHANGE = 0    // 不变
                @TEnumAnno(desc = "改变")
                var CURRENT_LOCATION_CHANGE = 1
                    private set
            }

        }

        /**
         * Unlike the other tables, SETTINGS mixes Long durations with Byte result codes, and it is
         * parsed into mapSettings.
         */
        class SETTINGS {
            companion object {
                /**
                 * 30 * 1000 is evaluated as the Int 30000 and then widened to Long, giving a 30000
                 * ms countdown; with the 1000 ms interval below, that makes 30 refresh ticks.
                 */
                @TEnumAnno(desc = "抢单倒计时时长")
                var GRAB_ORDER_COUNT_DOWN_TIME: Long = 30 * 1000
                    private set
                @TEnumAnno(desc = "抢单倒计时刷新间隔")
                var GRAB_ORDER_COUNT_DOWN_INTERVAL: Long = 1 * 1000
                    private set
                /**
                 * These result codes are Byte, with SUCCESS at 0 and FAILURE at 1, so comparing
                 * them against an Int needs an explicit conversion.
                 */
                @TEnumAnno(desc = "成功")
                val SUCCESS: Byte = 0
                @TEnumAnno(desc = "成功")
                var FAILURE: Byte = 1
                    private set
            }
        }

}

/*
 * Describes one order in detail: its state, car and pickup coordinates, passenger contact,
 * destination, dispatch type, fees and the driver's running counts. Text fields other than note
 * are nullable and start as null, while numeric fields start at zero, so unset coordinates read as
 * 0.0, 0.0.
 */
package com.calsavan.driver.model.http.server

import com.calsavan.driver.model.http.gen.TABaseHttpModel

class TGetOrderDetailRes : TABaseHttpModel() {
    var orderid: Int = 0
    var orderstate: Int = 0    //返回0   未接单,1已匹配，待输入验证码,2已上车，待达到,3已达到，待付款,4已付款去评价, 5已评价,6已屏蔽,10运营取消
    var carno: String? = null           // 车牌号
    var carLongitude: Double = 0.0      // 车经度
    var carLatitude: Double = 0.0       // 车纬度
    var mLongitude: Double = 0.0        // A经度
    var mLatitude: Double = 0.0         // A纬度
    var speed: Float = 0f               // 速度度
    var cancelres: String? = null       // 取消原因（运营调度原因）
    var name: String? = null            // 乘客姓名
    var tel: String? = null             // 乘客电话
    /**
     * Destination text; it may be null, as with the other nullable strings here.
     */
    var dest: String? = null
    var destlng: Double = 0.0           // 到达地经度
    /**
     * Pairs with destlng; both stay 0.0 until they are assigned.
     */
    var destlat: Double = 0.0
    var simno: String? = null           // 验证码一键拨号号码前三位+验证后四位
    var ordertype: Int = 0              //派单类型 0  手动;1  自动
    var ddtj: Int = 0                    //调度条件-sd：速度;ld：力度；sd*0.3+ld*0.7
    var ordertime: String? = null        // 订单时间
    var stime: String? = null            // 预约时间
    var info: String? = null
    var callfee: Float = 0f //呼叫费用 ，支付费用，实际呼叫费用/次，红包抵消
    var tip: Float = 0f //小费
    var carpool:Int = 0 // 1 拼车   0 非拼车

    var ordercount: Int = 0      //累积订单量
    var cancelcount: Int = 0 //取消量
    var praiserate: Float = 0f     //好评率
    var starlevel: Int = 0 //星级

    var yj: Float = 0f // 预计费用
    var lcfy: Float = 0f // 里程费用
    var zxsj: String? = null // 执行时间 单位：分钟
    var dhfy: Float = 0f // 等候费用
    var yyje: Float = 0f // 优惠金额

    /**
     * Unlike the nullable strings above, note starts empty and is quoted in toString, so an unset
     * value prints as note='' while carno prints as carno=null.
     */
    var note: String = ""
    /**
     * Lists every field of this class but not the base class output.
     */
    override fun toString(): String {
        return "TGetOrderDetailRes(orderid=$orderid, orderstate=$orderstate, carno=$carno, carLongitude=$carLongitude, carLatitude=$carLatitude, mLongitude=$mLongitude, mLatitude=$mLatitude, speed=$speed, cancelres=$cancelres, name=$name, tel=$tel, dest=$dest, destlng=$destlng, destlat=$destlat, simno=$simno, ordertype=$ordertype, ddtj=$ddtj, ordertime=$ordertime, stime=$stime, callfee=$callfee, tip=$tip, carpool=$carpool, info=$info, ordercount=$ordercount, cancelcount=$cancelcount, praiserate=$praiserate, starlevel=$starlevel, yj=$yj, lcfy=$lcfy, zxsj=$zxsj, dhfy=$dhfy, yyje=$yyje, note='$note')"
    }
}

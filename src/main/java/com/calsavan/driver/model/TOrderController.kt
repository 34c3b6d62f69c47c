/*
 * Stores the current order ID and the executing order ID through TTools.spSetInfo and spGetInfo,
 * each under its own TGlobalData.SP_TAG key, so this class itself keeps no order state. Callers
 * reach it through one shared instance.
 */
package com.calsavan.driver.model

import com.calsavan.baselibs.tools.TTools
import com.calsavan.driver.util.TGlobalData

class TOrderController private constructor() {

    fun setCurrentOrderID(value: Int){
        TTools.spSetInfo(TGlobalData.SP_TAG.ST_CURRENT_ORDERID, value)
    }

    fun getCurrentOrderID(): Int{
        // The default is the string "-1", which toInt() turns into -1, while text that is not an
        // integer makes toInt() throw NumberFormatException.
        return TTools.spGetInfo(TGlobalData.SP_TAG.ST_CURRENT_ORDERID, "-1").toInt()
    }

    fun setExecutingOrderID(value: Int){
        TTools.spSetInfo(TGlobalData.SP_TAG.ST_EXECUTING_ORDERID,value)
    }

    fun getExecutingOrderID(): Int{
        return TTools.spGetInfo(TGlobalData.SP_TAG.ST_EXECUTING_ORDERID,"-1").toInt()
    }

    companion object {
        private var orderController:TOrderController? = TOrderController()

        /**
         * JvmName renames this getter so it does not clash on the JVM with getInstance() below.
         */
        @get:JvmName("instanceVal") val instance get() = getInstance()
        fun getInstance(): TOrderController{
            if (orderController == null) orderController = TOrderController()
            return orderController!!
        }

    }
}

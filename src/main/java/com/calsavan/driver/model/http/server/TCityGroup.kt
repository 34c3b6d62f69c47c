/*
 * Holds a city list reply: a total and rows of TCity, an integer yqm and share title, text,
 * picture and link, beside the inherited success flag and message.
 */
package com.calsavan.driver.model.http.server

import com.calsavan.driver.model.http.gen.TABaseHttpModel
import com.calsavan.driver.model.http.server.item.TCity

class TCityGroup : TABaseHttpModel() {
    var total: Int = 0
    /**
     * rows starts as an empty list rather than null.
     */
    var rows: List<TCity> = ArrayList()
    /**
     * These private read-only values start empty, nothing in this class changes them, and toString
     * still prints them.
     */
    private val cityCode = ""
    private val cityName: String = ""
    private val httpUrl: String = ""
    private val xyUrl: String = ""
    private val carHead: String = ""
    var yqm:Int= 0
    var shareTitle:String=""
    var shareContent:String=""
    var sharePic:String=""
    var shareUrl:String=""

    override fun toString(): String {
        return "TCityGroup(total=$total, rows=$rows, cityCode='$cityCode', cityName='$cityName', httpUrl='$httpUrl', xyUrl='$xyUrl', carHead='$carHead', yqm=$yqm, shareTitle='$shareTitle', shareContent='$shareContent', sharePic='$sharePic', shareUrl='$shareUrl')"
    }


}

/*
 * Models a paged card payment record reply: result holds the paging counts, the card number, a
 * transaction type and a list of rows, each giving time, type, place and amount as text.
 */
package com.calsavan.driver.model.http.server

import com.calsavan.driver.model.http.gen.TABaseHttpModel

class TGetDriverCardPayRecordRes : TABaseHttpModel() {

    var result: Rescontent = Rescontent()
    /**
     * Prints only result; success and msg are left out.
     */
    override fun toString(): String {
        return "TGetDriverCardPayRecordRes(result=$result)"
    }

    class Rescontent {
        /**
         * This TRANSTYPE is an Int that starts at 1, while each row's TRANSTYPE is a String.
         */
        var TRANSTYPE: Int = 1  // 默认 1
        var ALIASCODE: String = ""//卡号
        var TOTALCOUNT: Int = 0
        var PAGEINDEX: Int = 0
        var PAGESIZE: Int = 0
        /**
         * Starts as an empty ArrayList, so a reply with no rows can still be iterated without a
         * null check.
         */
        var rescontentlist: ArrayList<Rescontentlist> = ArrayList()
        override fun toString(): String {
            // The list prints through each Rescontentlist toString.
            return "Rescontent(TRANSTYPE=" +
                    TRANSTYPE +
                    ", ALIASCODE='" +
                    ALIASCODE +
                    "', TOTALCOUNT=" +
                    TOTALCOUNT +
                    ", PAGEINDEX=" +
                    PAGEINDEX +
                    ", PAGESIZE=" +
                    PAGESIZE +
                    ", rescontentlist=" +
                    rescontentlist +
                    ")"
        }
    }

    /**
     * One transaction row; amount and time are strings, so sorting or summing them needs parsing
     * first.
     */
    class Rescontentlist {
         var TRANSTIME:  String = ""
         var TRANSTYPE: String = ""
         var TRANSADDR: String = ""
         var TRANSAMT: String = ""
        override fun toString(): String {
            return "Rescontentlist(TRANSTIME='" +
                    TRANSTIME +
                    "', TRANSTYPE='" +
                    TRANSTYPE +
                    "', TRANSADDR='" +
                    TRANSADDR +
                    "', TRANSAMT='" +
                    TRANSAMT +
                    "')"
        }
    }
}

/*
 * Builds file paths for a calculation script and an HTML page under TSysGlobalData.SD_PRO_DIRS. It
 * also assembles, once when the object is first used, an HTML page that loads that script.
 */
package com.calsavan.driver.cal

import android.annotation.SuppressLint

import com.calsavan.baselibs.tools.TSysGlobalData

object TCalFinal {
    @SuppressLint("SdCardPath")
    val CAL_SCRIPT_PATH = TSysGlobalData.SD_PRO_DIRS + "calScript.js"
    val CAL_SCRIPT_HTML = TSysGlobalData.SD_PRO_DIRS + "cal.html"

    /**
     * Declared as var, so other code can replace the page built below.
     */
    var HTML_DATA: String = ""

    init {
        HTML_DATA = "<html>\n"
        HTML_DATA += "<script type=\"text/javascript\" src=\"" + CAL_SCRIPT_PATH + "\" ></script>\n"
        HTML_DATA += "<script type=\"text/javascript\">\n"
        // run forwards its six arguments to calPrice from the loaded script.
        HTML_DATA += "\t\tfunction run(singleDis,singleTime,kilometer,localParm,parm,recordData) {\n"
        HTML_DATA += "\t\t\tvar res = calPrice(singleDis,singleTime,kilometer,localParm,parm,recordData);\n"
        // Sends six fields of the result to window.jsCalPrice.calRes, which must exist when run
        // executes.
        HTML_DATA += "\t\t\twindow.jsCalPrice.calRes(res.singlePrice,res.allPrice,res.showText,res.errCode,res.detail,res.jsData);\n"
        HTML_DATA += "\t\t}\n</script>\n"
        HTML_DATA += "</html>\n"
    }
}

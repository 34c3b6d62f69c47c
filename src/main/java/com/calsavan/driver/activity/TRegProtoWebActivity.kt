/*
 * Shows the registration protocol in the shared web-view base class, loading the address that
 * TRegActivity passes in the "url" extra.
 */
package com.calsavan.driver.activity

import android.widget.TextView

import com.eldero.youdi.driver.R
import com.calsavan.baselibs.tools.TTools
import com.calsavan.driver.activity.packs.TAWebActivity

class TRegProtoWebActivity : TAWebActivity() {

    override fun recvData(obj: Any) {}


    override fun init() {

        findViewById<TextView>(R.id.tv_title).setText("注册协议");

        setBackBt()
    }

    override fun getUrl(): String {
        var sUrl = ""
        // If reading the extra throws, the error is logged and the initial empty string is
        // returned.
        try {
            sUrl =  getIntent().getStringExtra("url")
            TTools.javaDeb("url : " + sUrl)
        } catch (e: Exception) {
            TTools.javaErr(e)
        }
        return sUrl
    }
}

/*
 * Shows the about screen: its title, a back button, a different logo when TGlobalData.isHL is set,
 * and the installed version name and code read from the package manager. In test builds the
 * current city name and code from TMapUtil are added to that text. A hidden button counts quick
 * taps in tapCount and lastTime, and the fifth quick tap opens a dialog that overwrites the city
 * code. Both dialog buttons clear the tap state, so the sequence has to be tapped again from the
 * start.
 */
package com.calsavan.driver.activity.setting

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.eldero.youdi.driver.R
import com.calsavan.baselibs.tools.TTools
import com.calsavan.driver.activity.TADriverBaseActivity
import com.calsavan.driver.util.TGlobalData
import com.calsavan.driver.util.TMapUtil

/**
 * 关于
 */
class TAboutActivity : TADriverBaseActivity() {

    /**
     * Taps counted on the hidden button since the last reset; it reaches 5 to open the dialog and
     * drops back to 0 on a sixth tap or when a dialog button runs.
     */
    private var tapCount = 0

    /**
     * Time in milliseconds of the previous counted tap, used to measure the gap to the fifth tap;
     * 0 after a reset.
     */
    private var lastTime = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        init()
    }

    /**
     * This screen sends no requests, so any incoming data object is ignored.
     */
    override fun recvData(obj: Any) {

    }

    /**
     * 初始化
     */
    private fun init() {
        findViewById<TextView>(R.id.tv_title).setText(R.string.about_title)
        setBackBt()

        //HL版本，更换关于页logo
        if (TGlobalData.isHL) {
            findViewById<ImageView>(R.id.img_about_logo).setImageResource(R.drawable.logo_hl)
        }

        //显示App版本信息
        try {
            val pm = packageManager
            // getPackageInfo can throw; the catch below logs it and leaves the version view as the
            // layout defines it.
            val pi = pm.getPackageInfo(packageName, 0)
            var versionName = "版本号："
            // Produces the prefix, then the version name, then the numeric version code in
            // parentheses.
            versionName += pi.versionName + "(" + pi.versionCode + ")"
            if (TGlobalData.isTest) {
                versionName += "\n" + TMapUtil.getInstance().cityName + " - " +
                        TMapUtil.getInstance().cityCode
            }
            findViewById<TextView>(R.id.tv_about_version).setText(versionName)
        } catch (e: Exception) {
            TTools.javaErr(e)
        }

        //快速连击5次，强行修改区号
        findViewById<Button>(R.id.btn_modifyCityCode).setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View) {
                // Trace: taps at 0, 500, 1000, 1500 and 1900 ms give tapCount 5 and a gap of 1900
                // - 1500 = 400 ms, which is under 2000, so the dialog opens. Only the gap between
                // the fourth and fifth taps is checked. If that gap is too long, lastTime moves
                // forward, and the sixth tap resets both fields without being counted.
                val currentTime = System.currentTimeMillis()
                tapCount++
                if (tapCount == 5 && currentTime - lastTime < 2000) {
                    modifyCityCode()
                } else if (tapCount > 5) {
                    tapCount = 0
                    lastTime = 0
                } else {
                    lastTime = currentTime
                }
            }
        })
    }

    /**
     * 强行修改区号
     */
    private fun modifyCityCode() {
        // The input field is built in code and filled with the current city code, so OK without
        // edits writes the same value back.
        val cityCodeInput = EditText(this)
        cityCodeInput.setText(TMapUtil.getInstance().cityCode)
        val builder = AlertDialog.Builder(this)
        // The dialog can't be cancelled, so only its buttons close it.
        builder.setCancelable(false)
        builder.setTitle("强行修改区号").setIcon(android.R.drawable.ic_dialog_info).setView(cityCodeInput).setNegativeButton(
            "Cancel", object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface, which: Int) {
                    tapCount = 0
                    lastTime = 0
                }
            })
        builder.setPositiveButton("OK", object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                try {
                    val cityCode = cityCodeInput.getText().toString()
                    // If this throws, the error is logged and the counters keep their values. The
                    // next tap then makes tapCount 6, which resets them.
                    TMapUtil.getInstance().selfSetCityCode(cityCode)
                    tapCount = 0
                    lastTime = 0
                } catch (e: Exception) {
                    TTools.javaErr(e)
                }
            }
        })
        builder.show()
    }

}

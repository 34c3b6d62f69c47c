/*
 * Binds a card to the logged-in driver. The card number typed by the driver is left-padded with
 * zeros to 16 characters and joined with the driver's sjdm and sfzh from TGlobalData.driverInfo.
 * The result is sent as a TCitizenCardRealnameAuth request while a loading dialog is shown. The
 * reply comes back through recvData, which closes the loading dialog and shows a toast for a
 * failure or a connection error. On success it shows a red-pack image dialog. Touching the marked
 * area of that image closes the dialog, then either opens TMainActivity or finishes this screen,
 * depending on TGlobalData.isBindCardToMainAct.
 */
package com.calsavan.driver.activity.setting

import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.eldero.youdi.driver.R
import com.calsavan.baselibs.tools.TSysGlobalData
import com.calsavan.baselibs.tools.TTools
import com.calsavan.baselibs.widgets.TLoadingDialog
import com.calsavan.baselibs.widgets.ToastUtils
import com.calsavan.driver.activity.TADriverBaseActivity
import com.calsavan.driver.activity.TMainActivity
import com.calsavan.driver.logic.http.THttpUtils
import com.calsavan.driver.logic.model.THttpReqError
import com.calsavan.driver.model.http.client.TCitizenCardRealnameAuth
import com.calsavan.driver.model.http.server.TCitizenCardRealnameAuthRes
import com.calsavan.driver.util.TGlobalData

/**
 * 实名认证绑定乘车卡
 */
class TBindCardActivity : TADriverBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bind_card)
        init()
    }

    private fun init() {
        findViewById<TextView>(R.id.tv_title).setText(R.string.bind_card_title)
        setBackBt()

        // Makes the card-entry section of the layout visible on this screen.
        findViewById<LinearLayout>(R.id.layout_register_bind_card).visibility = View.VISIBLE

        findViewById<Button>(R.id.btn_bind_card_submit).setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View?) {
                submitCardInfo()
            }
        })
        (findViewById<Button>(R.id.btn_bind_card_submit)).text = "绑定"


    }

    /**
     * 绑定成功，给提示
     */
    private fun showRedPackDialog() {
        val iv = ImageView(this)
        iv.setImageResource(R.drawable.red_pack)
        iv.setBackgroundColor(Color.TRANSPARENT)
        // 25 is multiplied by TSysGlobalData.DP and truncated to whole pixels, giving the same
        // padding on all four sides.
        val imgPadding = (25 * TSysGlobalData.DP).toInt()
        iv.setPaddingRelative(imgPadding, imgPadding, imgPadding, imgPadding)
        val dialog = Dialog(this, R.style.common_dialog)
        dialog.setContentView(iv)
        dialog.show()
        // The touch area spans 37.5% to 62.5% of the screen width and 25.6% to 40% of the screen
        // height. On a 1080 x 1920 screen, x must be between 405 and 675 and y between 491.52 and
        // 768.
        val getImgStartX = TSysGlobalData.ScreenInfo.screenWidth * 0.375
        val getImgEndX = TSysGlobalData.ScreenInfo.screenWidth * 0.625
        val getImgStartY = TSysGlobalData.ScreenInfo.screenHeight * 0.256
        val getImgEndY = TSysGlobalData.ScreenInfo.screenHeight * 0.4

        iv.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, touch: MotionEvent): Boolean {
                when (touch.action) {
                    MotionEvent.ACTION_DOWN -> {
                        // The bounds are strict and are compared with MotionEvent x and y, which
                        // are measured within the ImageView itself.
                        if (touch.x > getImgStartX && touch.x < getImgEndX && touch.y > getImgStartY && touch.y < getImgEndY) {
                            ToastUtils.getInstance().showToast("领取成功")

                            dialog.dismiss()

                            // The flag is cleared before navigating, so a later successful bind
                            // finishes the screen instead of opening the main screen again.
                            if(TGlobalData.isBindCardToMainAct){
                                TGlobalData.isBindCardToMainAct = false
                                startTActivity(TMainActivity::class.java,true)
                            }else {
                                finish()
                            }

                        }
                    }
                }
                // Returning true consumes every touch on the image. Only an ACTION_DOWN inside the
                // area has any effect.
                return true
            }
        })

    }

    private fun submitCardInfo() {
        TTools.javaDeb("---------绑定卡片--------")
        val bindCard = TCitizenCardRealnameAuth()
        var cardZero = ""
        // Padding example: input "1234" has length 4, the loop runs i = 0..11 and adds 12 zeros,
        // and aliascode becomes "0000000000001234". Input of 16 or more characters is not padded,
        // and empty input becomes 16 zeros. The characters are not checked to be digits.
        var cardNum = findViewById<EditText>(R.id.et_bind_card_number).text.toString().trim()
        //卡号不足16位时前面补0
        if (cardNum.length < 16) {
            for (i in 0..(16 - cardNum.length - 1)) {
                cardZero +="0"
            }
        }
        // The field is read and trimmed again here; this gives the same text as cardNum.
        bindCard.aliascode = cardZero+ findViewById<EditText>(R.id.et_bind_card_number).text.toString().trim()
        // The !! throws if driverInfo is null, and nothing in this method catches it.
        bindCard.employeecode = TGlobalData.driverInfo!!.sjdm
        bindCard.socialcode = TGlobalData.driverInfo!!.sfzh

        // The loading dialog stays up until recvData receives either the auth response or a
        // THttpReqError.
        TLoadingDialog.getInstance().showLoading("正在绑定，请稍等...")
        THttpUtils.getInstance().sendData(bindCard)

    }


    /**
     * Only the auth response and request errors are handled; any other object is ignored.
     */
    override fun recvData(obj: Any) {
        when (obj) {
            is TCitizenCardRealnameAuthRes -> {
                TLoadingDialog.getInstance().dismiss()
                if (!obj.success) {
                    ToastUtils.getInstance().showToast(obj.msg)
                } else {
                    showRedPackDialog()
                }
            }
            is THttpReqError -> {
                TLoadingDialog.getInstance().dismiss()
                ToastUtils.getInstance().showToast("连接失败")
            }
        }
    }

}

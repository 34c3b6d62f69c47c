/*
 * Models the reply to a driver card info request: one nested item whose upper-case string fields
 * describe the card, the account and the holder, each starting empty.
 */
package com.calsavan.driver.model.http.server

import com.calsavan.driver.model.http.gen.TABaseHttpModel

/**获取司机卡信息回复实体
 *
 */
class TGetDriverCardInfoRes : TABaseHttpModel() {
    var result: DRIVER_CARD_INFO_ITEM = DRIVER_CARD_INFO_ITEM()

    /**
     * Prints only result, leaving out the inherited success and msg.
     */
    override fun toString(): String {
        return "TGetDriverCardInfoRes(result=$result)"
    }

    /**
     * Balances, status codes and the password flag are all held as strings, so any numeric or
     * boolean use needs parsing by the caller; unassigned fields stay empty.
     */
    class DRIVER_CARD_INFO_ITEM {
        var ALIASCODE: String = ""//卡号
    var PSGNCODE: String = ""//用户号
        var CARDCLASS: String = ""//卡类型
    var CUSTCLASS: String = ""//用户类型
    var CARDSTATUS: String = ""//卡状态
        var CARDTYPE: String = ""//卡类型
        var USEFIELD: String = ""// 使用范围
         var CUSTSTATUS: String = ""//用户状态
        var LOSSSTATUS: String = ""//挂失状态
        var CARDBALANCE: String = ""//卡余额
        var ACCBALANCE: String = ""//帐户余额
         var ISSETPWD: String = ""//是否设置密码
        var NAME: String = ""//姓名
        var SOCIALCODE: String = ""//身份证号
        var PHOTO: String = ""//用户头像
    var CARDCATEGORY: String = ""//卡片种类
    /**
     * Lists all sixteen fields in declaration order, with each value in single quotes.
     */
    override fun toString(): String {
        return "DRIVER_CARD_INFO_ITEM(ALIASCODE='$ALIASCODE', PSGNCODE='$PSGNCODE', CARDCLASS='$CARDCLASS', CUSTCLASS='$CUSTCLASS', CARDSTATUS='$CARDSTATUS', CARDTYPE='$CARDTYPE', USEFIELD='$USEFIELD', CUSTSTATUS='$CUSTSTATUS', LOSSSTATUS='$LOSSSTATUS', CARDBALANCE='$CARDBALANCE', ACCBALANCE='$ACCBALANCE', ISSETPWD='$ISSETPWD', NAME='$NAME', SOCIALCODE='$SOCIALCODE', PHOTO='$PHOTO', CARDCATEGORY='$CARDCATEGORY')"
    }


    }


}

/*
 * Carries the reply to an update check, describing the offered package, its download location and
 * version, alongside the inherited success flag and message; every field starts empty or zero.
 */
package com.calsavan.driver.model.http.server

import com.calsavan.driver.model.http.gen.TABaseHttpModel

/**检查更新回复实体
 *
 */
class TCheckUpdateRes : TABaseHttpModel() {

     var packageName = "" // 包名
     var apkName = "" // apk名字
     var url = "" // 下载地址
     var memo = "" // 备注，更新提示
     var versionName: String = "" // 版本名称
     var type: String = "" // 类型
     var versionCode = 0//版本号
     var modifyDate: String = "" // 修改日期
    /**
     * Unlike the base text, this leaves out success and msg, and wraps the numeric versionCode in
     * quotes.
     */
    override fun toString(): String {
        return "TCheckUpdateRes(packageName='$packageName', apkName='$apkName', url='$url', memo='$memo', versionName='$versionName', type='$type', versionCode='$versionCode', modifyDate='$modifyDate')"
    }



}

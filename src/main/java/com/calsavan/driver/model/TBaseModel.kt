/*
 * Holds one city's base settings: its code and name, the API address, the share title, text, icon
 * and link, and the ride-hailing, registration and order-dispatch page links. Every String starts
 * empty and yqm starts at 0.
 */
package com.calsavan.driver.model

//城市基础配置数据
class TBaseModel {
    var cityCode = ""//(城市编码)
    var cityName = ""//(城市名称)
    var httpUrl = ""//（接口地址）
    /**
     * Private, so it is read and written only through getYqm and setYqm below.
     */
    private var yqm: Int = 0
    var shareTitle = ""//（分享标题）
    var shareContent = ""// (分享内容)
    var sharePic = ""// (分享图标地址)
    var shareUrl = ""// (分享链接)
    var netCarUrl = ""// (网约车链接)
    var registerUrl = ""// (注册链接)
    var deliveryUrl = ""// (订单派发页面)
    fun getYqm(): Int {
        return yqm
    }

    fun setYqm(value: Int) {
        this.yqm = value
    }

    override fun toString(): String {
        return "TBaseModel(cityCode='$cityCode', cityName='$cityName', httpUrl='$httpUrl', yqm=$yqm, shareTitle='$shareTitle', shareContent='$shareContent', sharePic='$sharePic', shareUrl='$shareUrl', netCarUrl='$netCarUrl', registerUrl='$registerUrl', deliveryUrl='$deliveryUrl')"
    }


}

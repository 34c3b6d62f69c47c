/*
 * Holds one city's settings: its code and name, several URL strings, a phone number, yqm and share
 * title, content, picture and link. Every string starts empty and yqm starts at 0, so no property
 * is null. toString prints all twelve properties in declaration order, quoting the strings.
 */
package com.calsavan.driver.model.http.server

import com.calsavan.driver.model.http.gen.TABaseHttpModel

class THttpHostRow : TABaseHttpModel(){

    var cityCode: String = ""
    var cityName: String = ""
    var httpUrl: String = ""
    var netCarUrl: String = ""
    var registerUrl: String = ""
    var phoneNum: String = ""
    var yqm: Int = 0
    var shareTitle: String = ""
    var shareContent: String = ""
    var sharePic: String = ""
    var shareUrl: String = ""
    var deliveryUrl: String = ""


    override fun toString(): String {
        return "THttpHostRow(cityCode='$cityCode', cityName='$cityName', httpUrl='$httpUrl', netCarUrl='$netCarUrl', registerUrl='$registerUrl', phoneNum='$phoneNum', yqm=$yqm, shareTitle='$shareTitle', shareContent='$shareContent', sharePic='$sharePic', shareUrl='$shareUrl', deliveryUrl='$deliveryUrl')"
    }
}

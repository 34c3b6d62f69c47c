/*
 * Response with only the inherited success flag and message; its text form puts its own name
 * before the base text.
 */
package com.calsavan.driver.model.http.server

import com.calsavan.driver.model.http.gen.TABaseHttpModel

class TCheckMsgValidateRes : TABaseHttpModel() {
    override fun toString(): String {
        return "TCheckMsgValidateRes()" + super.toString()
    }
}

/*
 * Declares a type exposing an optional message item for resending.
 */
package com.calsavan.driver.model.udp.gen

interface TIResendMessage {

    val resendMsg: TAResendMessageItem?

}

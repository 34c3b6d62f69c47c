/*
 * Declares a class whose companion object has no members.
 */
package com.calsavan.driver.model.udp.gen

class TNormalResender {


    companion object


}

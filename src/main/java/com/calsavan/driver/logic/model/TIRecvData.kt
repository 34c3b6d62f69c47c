/*
 * Callback contract: an implementer receives data of any type through recvData.
 */
package com.calsavan.driver.logic.model

interface TIRecvData {
    fun recvData(data: Any);
}

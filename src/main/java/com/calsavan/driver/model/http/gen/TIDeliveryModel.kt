/*
 * Marker interface that adds no members to TIHttpModel, so implementers need nothing beyond that
 * contract.
 */
package com.calsavan.driver.model.http.gen

import com.calsavan.driver.logic.model.TIHttpModel

interface TIDeliveryModel : TIHttpModel {}

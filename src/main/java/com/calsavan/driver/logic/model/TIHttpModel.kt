/*
 * Marker interface that adds nothing to Serializable; types that implement it are treated as HTTP
 * models.
 */
package com.calsavan.driver.logic.model

import java.io.Serializable

interface TIHttpModel :  Serializable{
}

/*
 * Wraps a card real-name check reply: the inherited success flag and message plus one nested
 * result whose upper-case string fields all start empty.
 */
package com.calsavan.driver.model.http.server

import com.calsavan.driver.model.http.gen.TABaseHttpModel

class TCitizenCardRealnameAuthRes : TABaseHttpModel() {
    var result:CardAuthResItem= CardAuthResItem()

    /**
     * CardAuthResItem has no toString of its own, so result prints in the default
     * class-name-and-hash form, followed by the base text.
     */
    override fun toString(): String {
        return "TCitizenCardRealnameAuthRes(result=" +
                result +
                ") "+super.toString()

    }


    class CardAuthResItem {
         var CARDCATEGORY: String = ""
         var CUSTSTATUS: String = ""
         var CARDSTATUS: String = ""
         var PSGNCODE: String = ""
         var ALIASCODE: String = ""
         var CUSTCLASS: String = ""
         var LOSSSTATUS: String = ""
         var SORTNAME: String = ""
         var CARDCLASS: String = ""
    }

}

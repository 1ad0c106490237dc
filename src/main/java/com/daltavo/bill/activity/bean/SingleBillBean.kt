/*
 * Serializable so the entry screen can return it as an Intent extra. The same object is posted as
 * the JSON body of bill/save and bill/update, with id null for a new bill.
 */
package com.daltavo.bill.activity.bean

import java.io.Serializable

/** One bill as the bill entry screen saves it: id is set when an existing bill is edited. */
class SingleBillBean : Serializable {
    var id: Long? = null
    var dailyBillId: Long = -1L
    var billName: String? = null
    var billAmount: String? = null
    var billDate: String? = null
    /** 1 income, 2 expense. */
    var billType: Int = 2
    /** "收入" or "支出". */
    var billTypeName: String? = null
    /** 1 the standard ledger. */
    var booksType: Int = 1
    var remarks: String? = null
    var tagName: String? = null
}

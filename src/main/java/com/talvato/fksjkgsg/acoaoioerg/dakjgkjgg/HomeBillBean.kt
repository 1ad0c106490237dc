/*
 * Holds the bill/month answer and the month kept locally: the month's totals and its days, each
 * with its own totals and bills. Amounts are decimal strings that default to "0.00". Lists start
 * empty but are nullable, so readers have to handle null.
 */
package com.talvato.fksjkgsg.acoaoioerg.dakjgkjgg

/** A month of bills: its days, each with its bills, and the month's totals. */
class HomeBillBean {
    var dailyBillDetailList: MutableList<DailyBillDetail>? = ArrayList()
    var totalIncomeAmount: String = "0.00"
    var totalExpenditureAmount: String = "0.00"

    /** One day: its totals and its bills. */
    class DailyBillDetail {
        var id: Long = 0
        var billDate: String? = null
        var incomeAmount: String = "0.00"
        var expenditureAmount: String = "0.00"
        var userAccountBooks: MutableList<UserAccountBook>? = ArrayList()
    }

    /** One bill. billTypeName "收入" is income. */
    class UserAccountBook {
        var id: Long = 0
        var dailyBillId: Long = 0
        var billAmount: String = "0.00"
        var billTypeName: String? = null
        var billName: String? = null
        var billDate: String? = null
        var remarks: String? = null
        var tagName: String? = null
        var billType: Int = 2
    }
}

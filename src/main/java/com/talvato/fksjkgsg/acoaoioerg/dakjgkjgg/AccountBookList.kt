/*
 * Carries locally kept bills to the server as one JSON body. billAmount is a BigDecimal here,
 * unlike the String amounts in the other beans, and booksType and billType default to 1 and 2.
 */
package com.talvato.fksjkgsg.acoaoioerg.dakjgkjgg

import java.math.BigDecimal

/** Bills kept on the phone, uploaded in one request after a login. */
class AccountBookList {
    var userAccountBooks: MutableList<UserAccount>? = null

    class UserAccount {
        var billAmount: BigDecimal? = null
        var billDate: String? = null
        var billName: String? = null
        var remarks: String? = null
        var tagName: String? = null
        var booksType: Int = 1
        var billType: Int = 2
    }
}

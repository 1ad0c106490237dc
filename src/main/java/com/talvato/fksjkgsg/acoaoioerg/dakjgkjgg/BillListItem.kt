/*
 * Wraps either a day header or a bill so one list can hold both. The private constructor is
 * reached only through the two public ones, each of which sets exactly one field, and itemType
 * reports DAY or BOOK by which field is set.
 */
package com.talvato.fksjkgsg.acoaoioerg.dakjgkjgg

import com.chad.library.adapter.base.entity.MultiItemEntity

/** A row of the month list: a day's header or one of its bills. */
class BillListItem private constructor(
    val dailyBillDetail: HomeBillBean.DailyBillDetail?,
    val userAccountBook: HomeBillBean.UserAccountBook?
) : MultiItemEntity {

    constructor(header: Boolean, detail: HomeBillBean.DailyBillDetail) : this(detail, null)

    constructor(book: HomeBillBean.UserAccountBook) : this(null, book)

    override val itemType: Int get() = if (dailyBillDetail != null) DAY else BOOK

    companion object {
        const val DAY = 0
        const val BOOK = 1
    }
}

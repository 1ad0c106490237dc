/*
 * Renders the month list with two row kinds: DAY rows use item_bill_day and BOOK rows use
 * item_bill_book. convert tells them apart by whether dailyBillDetail is set. Taps on the delete
 * icon and on the detail area reach the adapter's child-click listener.
 */
package com.talvato.fksjkgsg.acoaoioerg.dagaag

import androidx.fragment.app.FragmentActivity
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jf.calendar.skywhooping.R
import com.talvato.fksjkgsg.acoaoioerg.dakjgkjgg.BillListItem

/** The month list: a header per day (its income and expense), then its bills. */
class BillMonthAdapter(activity: FragmentActivity, data: MutableList<BillListItem>) :
    BaseMultiItemQuickAdapter<BillListItem, BaseViewHolder>(data) {

    init {
        addItemType(BillListItem.DAY, R.layout.item_bill_day)
        addItemType(BillListItem.BOOK, R.layout.item_bill_book)
        addChildClickViewIds(R.id.iv_delete, R.id.ll_detail)
    }

    override fun convert(holder: BaseViewHolder, item: BillListItem) {
        val day = item.dailyBillDetail
        if (day != null) {
            holder.setText(R.id.tv_day_date, day.billDate)
            holder.setText(R.id.tv_day_amount, "收入 ${day.incomeAmount}  支出 ${day.expenditureAmount}")
            return
        }
        // A row without a day detail is a bill row; BillListItem's constructors always set exactly
        // one of the two.
        val book = item.userAccountBook!!
        holder.setText(R.id.tv_book_name, book.billName)
        holder.setText(R.id.tv_book_remark, (book.tagName ?: "") + (book.remarks ?: ""))
        // Income gets "+" and any other type gets "-", e.g. an expense of 12.50 shows as -12.50.
        holder.setText(R.id.tv_book_amount, (if (book.billTypeName == "收入") "+" else "-") + book.billAmount)
    }
}

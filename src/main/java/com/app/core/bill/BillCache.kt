/*
 * Keeps the local bill book as JSON under local_bills: a list of LocalMonthBill, each holding a
 * HomeBillBean with its days and their bills. saveBill reads the whole list, removes any bill with
 * the same id, files the bill under its month and day, updates the day and month totals, and
 * writes the list back. nextId hands out ids from a counter in the same store.
 */
package com.app.core.bill

import com.androidx.utilcode.CoreMmkvUtils
import com.daltavo.bill.activity.bean.SingleBillBean
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.talvato.fksjkgsg.acoaoioerg.dakjgkjgg.HomeBillBean
import com.talvato.fksjkgsg.acoaoioerg.dakjgkjgg.LocalMonthBill
import java.math.BigDecimal
import java.math.RoundingMode

/** The bills kept on the phone while logged out, by month, in the store. */
object BillCache {

    private const val KEY = "local_bills"

    fun getDailyBills(): MutableList<LocalMonthBill>? {
        val json = CoreMmkvUtils.getString(KEY)
        // An empty string means nothing has been saved, and that case returns null.
        if (json.isEmpty()) return null
        return Gson().fromJson(json, object : TypeToken<MutableList<LocalMonthBill>>() {}.type)
    }

    fun saveDailyBills(list: MutableList<LocalMonthBill>) = CoreMmkvUtils.set(KEY, Gson().toJson(list))

    /**
     * setBills, getBills and saveBills are other names for saveDailyBills and getDailyBills.
     */
    fun setBills(list: MutableList<LocalMonthBill>) = saveDailyBills(list)

    fun getBills() = getDailyBills()

    fun saveBills(list: MutableList<LocalMonthBill>) = saveDailyBills(list)

    /** Adds the bill (or replaces the one with its id) under its month and day, and updates both totals. */
    fun saveBill(bean: SingleBillBean) {
        val months = getDailyBills() ?: ArrayList()
        // For an edit, removing the old copy first subtracts its amount, so the totals count the
        // new amount only once; the id is kept.
        if (bean.id != null) {
            removeBill(months, bean.id!!)
        }
        // billDate must be non-null and at least seven characters long. Its first seven characters
        // pick the month, e.g. 2024-05 from 2024-05-18.
        val date = bean.billDate!!
        // Only months with billType 1 match, and a missing month is created with type 1 and an
        // empty HomeBillBean.
        val month = months.firstOrNull { it.date == date.substring(0, 7) && it.billType == 1 }
            ?: LocalMonthBill(date.substring(0, 7), 1, HomeBillBean()).also { months.add(it) }
        val home = month.jzHomeBillBean!!
        val days = home.dailyBillDetailList!!
        val day = days.firstOrNull { it.billDate == date } ?: HomeBillBean.DailyBillDetail().also {
            it.id = nextId()
            it.billDate = date
            days.add(it)
            // Days are kept newest first. Sorting the strings in descending order puts later dates
            // first when they share the zero-padded yyyy-MM-dd form.
            days.sortByDescending { d -> d.billDate }
        }
        val book = HomeBillBean.UserAccountBook()
        // A new bill takes the next counter id, and an edited bill keeps its own.
        book.id = bean.id ?: nextId()
        book.dailyBillId = day.id
        // The amount is rounded to two places, half up (12.5 becomes 12.50). This rounded value is
        // the one later added to the totals.
        book.billAmount = BigDecimal(bean.billAmount).setScale(2, RoundingMode.HALF_UP).toString()
        book.billTypeName = bean.billTypeName
        book.billName = bean.billName
        book.billDate = date
        book.remarks = bean.remarks
        book.tagName = bean.tagName
        book.billType = bean.billType
        day.userAccountBooks!!.add(book)
        addToTotals(home, day, book, BigDecimal(book.billAmount))
        saveDailyBills(months)
    }

    private fun addToTotals(home: HomeBillBean, day: HomeBillBean.DailyBillDetail, book: HomeBillBean.UserAccountBook, amount: BigDecimal) {
        // Only the type name 收入 counts as income; every other name adds to expenditure. The stored
        // totals are parsed as BigDecimal each time, so they must hold numeric strings.
        if (book.billTypeName == "收入") {
            day.incomeAmount = BigDecimal(day.incomeAmount).add(amount).toString()
            home.totalIncomeAmount = BigDecimal(home.totalIncomeAmount).add(amount).toString()
        } else {
            day.expenditureAmount = BigDecimal(day.expenditureAmount).add(amount).toString()
            home.totalExpenditureAmount = BigDecimal(home.totalExpenditureAmount).add(amount).toString()
        }
    }

    /**
     * Finds the first bill with this id in any month, subtracts its amount from the totals, and
     * drops its day when no bills remain. The month itself stays even when empty. It returns right
     * after the removal, so the loops never continue over the changed list.
     */
    private fun removeBill(months: MutableList<LocalMonthBill>, id: Long) {
        for (month in months) {
            val home = month.jzHomeBillBean ?: continue
            for (day in home.dailyBillDetailList!!) {
                val book = day.userAccountBooks!!.firstOrNull { it.id == id } ?: continue
                day.userAccountBooks!!.remove(book)
                addToTotals(home, day, book, BigDecimal(book.billAmount).negate())
                if (day.userAccountBooks!!.isEmpty()) {
                    home.dailyBillDetailList!!.remove(day)
                }
                return
            }
        }
    }

    private fun nextId(): Long {
        // The counter reads 0 when unset, so the first id is 1. Day ids and bill ids come from
        // this one counter.
        val id = CoreMmkvUtils.getInt("local_bill_id") + 1
        CoreMmkvUtils.set("local_bill_id", id)
        return id.toLong()
    }
}

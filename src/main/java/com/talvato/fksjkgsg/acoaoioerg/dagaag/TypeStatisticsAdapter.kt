/*
 * Shows each type's name, its amount and its percentage of the total given by setAmount. The share
 * is computed again on every bind, so setAmount redraws all rows.
 */
package com.talvato.fksjkgsg.acoaoioerg.dagaag

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jf.calendar.skywhooping.R
import com.talvato.fksjkgsg.acoaoioerg.dakjgkjgg.StatisticsData
import java.math.BigDecimal
import java.math.RoundingMode

/** The types of the shown kind: name, amount and share of the total. */
class TypeStatisticsAdapter(private var amount: String) :
    BaseQuickAdapter<StatisticsData.TypeStatisticsList, BaseViewHolder>(R.layout.item_type_statistics) {

    /** The total the shares are taken of. */
    fun setAmount(amount: String) {
        this.amount = amount
        notifyDataSetChanged()
    }

    override fun convert(holder: BaseViewHolder, item: StatisticsData.TypeStatisticsList) {
        holder.setText(R.id.tv_type_name, item.billName)
        holder.setText(R.id.tv_type_amount, item.totalAmount)
        val total = amount.toBigDecimalOrNull() ?: BigDecimal.ZERO
        val part = item.totalAmount?.toBigDecimalOrNull() ?: BigDecimal.ZERO
        // share = part × 100 / total, rounded half up to one decimal, e.g. 30 of 80 gives 37.5%. A
        // zero or unparsable total gives 0%, and an unparsable part counts as 0.
        val share = if (total.signum() == 0) BigDecimal.ZERO
        else part.multiply(BigDecimal(100)).divide(total, 1, RoundingMode.HALF_UP)
        holder.setText(R.id.tv_type_percent, "$share%")
    }
}

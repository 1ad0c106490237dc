/*
 * Holds the bill/statistics answer: the period's total and average as strings, chart points in
 * statisticsDataList, and totals per type and per tag. TypeStatisticsAdapter takes its shares from
 * the typeStatisticsList amounts and treats unparsable ones as zero.
 */
package com.talvato.fksjkgsg.acoaoioerg.dakjgkjgg

/** Expense or income statistics of a period: totals, one point per day or month, per type and per tag. */
class StatisticsData {
    var totalAmount: String? = null
    var averageAmount: String? = null
    var typeStatisticsList: MutableList<TypeStatisticsList>? = ArrayList()
    var statisticsDataList: MutableList<StatisticsDataList>? = ArrayList()
    var tagStatisticsList: MutableList<TagStatisticsList>? = ArrayList()

    class TypeStatisticsList {
        var billName: String? = null
        var totalAmount: String? = null
    }

    /** One chart point: its amount, axis label and the dates it covers. */
    class StatisticsDataList {
        var statisticsAmount: String = "0.00"
        var index: String? = null
        var indexStartDate: String? = null
        var indexEndDate: String? = null
    }

    class TagStatisticsList {
        var tagName: String? = null
        var totalAmount: String? = null
    }
}

package com.daltavo.bill.activity.bean

/** A bill category: billType 1 income, 2 expense; its icon and its chosen icon. */
class BillItem(val billName: String, val billType: Int, val billIcon: Int, val billIconSelect: Int)

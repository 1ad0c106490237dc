package com.talvato.fksjkgsg.acoaoioerg.dakjgkjgg

/** A month of bills kept on the phone while logged out: date "yyyy-MM", billType 1 the standard ledger. */
class LocalMonthBill(var date: String, var billType: Int, var jzHomeBillBean: HomeBillBean?)

/*
 * Part of the stub server (see StubServer.kt): the bills of each logged-in user, kept in memory, and the
 * backend's bill endpoints computed from them.
 */
package stub.server

import com.google.gson.JsonObject
import java.math.BigDecimal
import java.math.RoundingMode
import java.time.LocalDate
import java.time.YearMonth
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

class BillStore {

    class Bill(
        val id: Long,
        var dailyBillId: Long,
        var billName: String?,
        var billAmount: BigDecimal,
        var billDate: String,
        var billType: Int,
        var billTypeName: String?,
        var booksType: Int,
        var remarks: String?,
        var tagName: String?
    )

    private val ids = AtomicLong()
    private val bills = ConcurrentHashMap<String, MutableList<Bill>>()
    private val dayIds = ConcurrentHashMap<String, Long>()

    /** The bills of the user with this phone. */
    fun of(phone: String): MutableList<Bill> = bills.getOrPut(phone) { java.util.Collections.synchronizedList(ArrayList()) }

    private fun dayId(phone: String, date: String) = dayIds.getOrPut("$phone|$date") { ids.incrementAndGet() }

    fun install(server: StubServer) {
        server.route("bill/save") { call ->
            val phone = server.phoneOf(call) ?: return@route expired()
            val body = call.json ?: return@route StubServer.Reply(400, "账单不能为空", null)
            val bill = read(phone, body, ids.incrementAndGet()) ?: return@route StubServer.Reply(400, "账单金额或日期有误", null)
            of(phone).add(bill)
            StubServer.Reply(200, "保存成功", mapOf("id" to bill.id))
        }
        server.route("bill/update") { call ->
            val phone = server.phoneOf(call) ?: return@route expired()
            val body = call.json ?: return@route StubServer.Reply(400, "账单不能为空", null)
            val id = body.get("id")?.asLong
            val index = of(phone).indexOfFirst { it.id == id }
            if (index < 0) return@route StubServer.Reply(400, "账单不存在", null)
            val bill = read(phone, body, id!!) ?: return@route StubServer.Reply(400, "账单金额或日期有误", null)
            of(phone)[index] = bill
            StubServer.Reply(200, "修改成功", null)
        }
        server.route("bill/month") { call ->
            val phone = server.phoneOf(call) ?: return@route expired()
            val month = call.fields["month"].orEmpty()
            val booksType = call.fields["booksType"]?.toIntOrNull() ?: 1
            val bills = of(phone).filter { it.billDate.startsWith("$month-") && it.booksType == booksType }
            val days = bills.groupBy { it.billDate }.toSortedMap(reverseOrder()).map { (date, list) ->
                mapOf(
                    "id" to list.first().dailyBillId, "billDate" to date,
                    "incomeAmount" to money(sum(list, 1)), "expenditureAmount" to money(sum(list, 2)),
                    "userAccountBooks" to list.map { book(it) }
                )
            }
            StubServer.Reply(200, "成功", mapOf(
                "dailyBillDetailList" to days,
                "totalIncomeAmount" to money(sum(bills, 1)), "totalExpenditureAmount" to money(sum(bills, 2))
            ))
        }
        server.route("bill/statistics") { call ->
            val phone = server.phoneOf(call) ?: return@route expired()
            val type = call.fields["billType"]?.toIntOrNull() ?: 2
            val points = points(call.fields) ?: return@route StubServer.Reply(400, "统计时间有误", null)
            val bills = of(phone).filter { kindOf(it) == type && it.billDate >= points.first().second && it.billDate <= points.last().third }
            val total = sum(bills, type)
            StubServer.Reply(200, "成功", mapOf(
                "totalAmount" to money(total),
                "averageAmount" to money(total.divide(BigDecimal(points.size), 2, RoundingMode.HALF_UP)),
                "statisticsDataList" to points.map { (index, start, end) ->
                    mapOf(
                        "statisticsAmount" to money(sum(bills.filter { it.billDate in start..end }, type)),
                        "index" to index, "indexStartDate" to start, "indexEndDate" to end
                    )
                },
                "typeStatisticsList" to totals(bills) { it.billName },
                "tagStatisticsList" to totals(bills.filter { !it.tagName.isNullOrEmpty() }) { it.tagName }
                    .map { mapOf("tagName" to it["billName"], "totalAmount" to it["totalAmount"]) }
            ))
        }
        server.route("bill/list") { call ->
            val phone = server.phoneOf(call) ?: return@route expired()
            val f = call.fields
            val type = f["billType"]?.toIntOrNull()
            var bills = of(phone).filter {
                (type == null || kindOf(it) == type) && it.billDate >= f["startDate"].orEmpty() && it.billDate <= (f["endDate"] ?: "9999")
            }
            bills = if (f["sortField"] == "bill_amount") bills.sortedByDescending { it.billAmount } else bills.sortedByDescending { it.billDate }
            val size = f["pageSize"]?.toIntOrNull() ?: 10
            val page = f["pageNum"]?.toIntOrNull() ?: 1
            StubServer.Reply(200, "成功", bills.drop((page - 1) * size).take(size).map { book(it) })
        }
        server.route("bill/delete") { call ->
            val phone = server.phoneOf(call) ?: return@route expired()
            val id = call.fields["id"]?.toLongOrNull()
            if (!of(phone).removeIf { it.id == id }) return@route StubServer.Reply(400, "账单不存在", null)
            StubServer.Reply(200, "删除成功", null)
        }
        server.route("bill/deleteDay") { call ->
            val phone = server.phoneOf(call) ?: return@route expired()
            val id = call.fields["id"]?.toLongOrNull()
            if (!of(phone).removeIf { it.dailyBillId == id }) return@route StubServer.Reply(400, "账单不存在", null)
            StubServer.Reply(200, "删除成功", null)
        }
        server.route("bill/upload") { call ->
            val phone = server.phoneOf(call) ?: return@route expired()
            val books = call.json?.getAsJsonArray("userAccountBooks") ?: return@route StubServer.Reply(400, "没有账单", null)
            val bills = books.map { read(phone, it.asJsonObject, ids.incrementAndGet()) ?: return@route StubServer.Reply(400, "账单金额或日期有误", null) }
            of(phone).addAll(bills)
            StubServer.Reply(200, "上传成功", null)
        }
    }

    /** 1 income, 2 expense. */
    private fun kindOf(bill: Bill) = if (bill.billType == 1) 1 else 2

    private fun sum(bills: List<Bill>, kind: Int) =
        bills.filter { kindOf(it) == kind }.fold(BigDecimal.ZERO) { total, bill -> total.add(bill.billAmount) }

    private fun money(amount: BigDecimal) = amount.setScale(2, RoundingMode.HALF_UP).toPlainString()

    private fun book(bill: Bill) = mapOf(
        "id" to bill.id, "dailyBillId" to bill.dailyBillId, "billAmount" to money(bill.billAmount),
        "billTypeName" to (bill.billTypeName ?: if (bill.billType == 1) "收入" else "支出"), "billName" to bill.billName,
        "billDate" to bill.billDate, "remarks" to bill.remarks, "tagName" to bill.tagName, "billType" to bill.billType
    )

    /** Per-name totals, largest first. */
    private fun totals(bills: List<Bill>, name: (Bill) -> String?) =
        bills.groupBy(name).map { (key, list) -> key to list.fold(BigDecimal.ZERO) { t, b -> t.add(b.billAmount) } }
            .sortedByDescending { it.second }.map { mapOf("billName" to it.first, "totalAmount" to money(it.second)) }

    /**
     * The chart points of the asked period as (label, first day, last day): statisticsMode 2 a month of days
     * (year, monthly), 1 a year of months (year), 0 the days from startDate to endDate.
     */
    private fun points(f: Map<String, String>): List<Triple<String, String, String>>? {
        val year = f["year"]?.toIntOrNull() ?: return null
        return when (f["statisticsMode"]) {
            "2" -> {
                val month = YearMonth.of(year, f["monthly"]?.toIntOrNull() ?: return null)
                (1..month.lengthOfMonth()).map { val d = month.atDay(it).toString(); Triple("$it", d, d) }
            }
            "1" -> (1..12).map {
                val month = YearMonth.of(year, it)
                Triple("${it}月", month.atDay(1).toString(), month.atEndOfMonth().toString())
            }
            else -> {
                val start = LocalDate.parse(f["startDate"] ?: return null)
                val end = LocalDate.parse(f["endDate"] ?: return null)
                if (end.isBefore(start)) return null
                generateSequence(start) { it.plusDays(1) }.takeWhile { !it.isAfter(end) }
                    .map { Triple(it.toString().substring(5), it.toString(), it.toString()) }.toList()
            }
        }
    }

    /** A bill from the app's SingleBillBean JSON; null if its amount or date is not valid. */
    private fun read(phone: String, body: JsonObject, id: Long): Bill? {
        fun text(name: String) = body.get(name)?.takeIf { !it.isJsonNull }?.asString
        val amount = text("billAmount")?.toBigDecimalOrNull()?.takeIf { it.signum() > 0 } ?: return null
        val date = text("billDate")?.takeIf { it.matches(Regex("\\d{4}-\\d{2}-\\d{2}")) } ?: return null
        return Bill(
            id, dayId(phone, date), text("billName"), amount.setScale(2, java.math.RoundingMode.HALF_UP), date,
            body.get("billType")?.asInt ?: 2, text("billTypeName"), body.get("booksType")?.asInt ?: 1,
            text("remarks"), text("tagName")
        )
    }

    companion object {
        fun expired() = StubServer.Reply(401, "登录已过期，请重新登录", null)
    }
}

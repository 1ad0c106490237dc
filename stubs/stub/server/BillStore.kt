/*
 * Part of the stub server (see StubServer.kt): the bills of each logged-in user, kept in memory, and the
 * backend's bill endpoints computed from them.
 */
package stub.server

import com.google.gson.JsonObject
import java.math.BigDecimal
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

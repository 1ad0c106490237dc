/*
 * Stand-in for the outside servers the app calls: the app's backend (ApiClient(1)), the list/key API
 * (ApiClient(2)) and the image API (PictureApi), on the JDK's com.sun.net.httpserver. It keeps what it is sent per token and computes every
 * answer from that. Answers are {code, message, data}; 401 means the token is not (or no longer) known.
 */
package stub.server

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.nlf.calendar.Solar
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.LocalDate
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.random.Random

class StubServer(port: Int = 0) {

    /** One request: its form/query fields, its JSON body (if any) and its headers. */
    class Call(val fields: Map<String, String>, val json: JsonObject?, val exchange: HttpExchange) {
        fun header(name: String): String? = exchange.requestHeaders.getFirst(name)
    }

    class Reply(val code: Int, val message: String, val data: Any?, val body: Any? = null)

    /** An answer in the list API's own form: {status, msg, result}. */
    private fun jisu(msg: String, result: Any?) = Reply(0, msg, null, mapOf("status" to if (msg == "ok") 0 else 101, "msg" to msg, "result" to result))

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    private val gson = Gson()
    private val routes = LinkedHashMap<String, (Call) -> Reply>()

    /** phone -> last SMS code sent to it. */
    private val smsCodes = ConcurrentHashMap<String, String>()

    /** token -> phone of a login, or "" for a device token. */
    val sessions = ConcurrentHashMap<String, String>()

    /** The path of every request received, in order. */
    val calls = CopyOnWriteArrayList<String>()

    /** The list API keys issued through the key SDK. */
    val listKeys: MutableSet<String> = ConcurrentHashMap.newKeySet()

    /** The image API key pairs ("ak:sk") issued through the key SDK. */
    val imageKeys: MutableSet<String> = ConcurrentHashMap.newKeySet()

    /** The served data: brain teasers (stub-data.json beside this file). */
    private val data = JsonParser.parseString(
        StubServer::class.java.getResource("/stub/data/stub-data.json")!!.readText()
    ).asJsonObject
    private val teasers = data.getAsJsonArray("teasers").map { it.asJsonObject }
    private val solarTerms = data.getAsJsonArray("solarTerms").map { it.asJsonObject }

    /** The 24 solar terms of a year in date order, with the dates the lunar library computes: (id, name, date). */
    private fun termsOf(year: Int): List<Triple<Int, String, String>> {
        val dates = generateSequence(LocalDate.of(year, 1, 1)) { it.plusDays(1) }.takeWhile { it.year == year }
            .associateBy { Solar.fromYmd(it.year, it.monthValue, it.dayOfMonth).lunar.jieQi }
        return solarTerms.mapIndexed { i, term ->
            val name = term.get("name").asString
            Triple(i + 1, name, dates.getValue(name).toString())
        }
    }

    /** The users' bills. */
    val bills = BillStore()

    /** Every feedback received, as sent. */
    val feedbacks = CopyOnWriteArrayList<JsonObject>()

    /** The version config served under "version_message_info" (a VersionInfo JSON). */
    @Volatile
    var versionInfo: String = System.getProperty(
        "stub.version",
        """{"versionId":"1.0.0","versionBody":"当前版本","downloadUrl":"","mustUpdate":false}"""
    )

    val url: String get() = "http://127.0.0.1:${server.address.port}/"

    init {
        route("user/sms") { call ->
            val phone = call.fields["mobile"].orEmpty()
            if (!phone.matches(Regex("1[3-9]\\d{9}"))) return@route Reply(400, "手机号格式错误", null)
            val code = (100000 + Random.nextInt(900000)).toString()
            smsCodes[phone] = code
            println("stub server: SMS code for $phone is $code")
            Reply(200, "发送成功", null)
        }
        route("user/login") { call ->
            val phone = call.fields["mobile"].orEmpty()
            val code = smsCodes[phone]
            if (code == null || code != call.fields["code"]) return@route Reply(400, "验证码错误", null)
            smsCodes.remove(phone)
            val token = UUID.randomUUID().toString()
            sessions[token] = phone
            Reply(200, "登录成功", mapOf("token" to token, "phone" to phone))
        }
        route("user/token") { call ->
            val known = call.fields["token"]?.takeIf { sessions.containsKey(it) }
            val token = known ?: UUID.randomUUID().toString().also { sessions[it] = "" }
            Reply(200, "成功", mapOf("token" to token))
        }
        route("user/logout") { call ->
            call.fields["token"]?.let { sessions.remove(it) }
            call.header("token")?.let { sessions.remove(it) }
            Reply(200, "退出成功", null)
        }
        route("protocol/list") { _ ->
            val names = mapOf(1 to "privacy", 2 to "user", 7 to "sdk", 8 to "detailed")
            Reply(200, "成功", names.map { (type, name) -> mapOf("protocolType" to type, "protocolUrl" to "${url}protocol/$name.html") })
        }
        route("config/version") { call ->
            if (call.json?.get("configKey")?.asString == "version_message_info") {
                Reply(200, "成功", mapOf("status" to 1, "configValue" to versionInfo))
            } else {
                Reply(200, "成功", mapOf("status" to 0, "configValue" to null))
            }
        }
        route("feedback/save") { call ->
            val body = call.json ?: return@route Reply(400, "反馈内容不能为空", null)
            if (body.get("content")?.asString.isNullOrBlank()) return@route Reply(400, "反馈内容不能为空", null)
            feedbacks.add(body)
            Reply(200, "成功", "感谢您的反馈，我们会尽快处理")
        }
        route("key/account") { call ->
            if (call.fields["app"].isNullOrEmpty()) return@route Reply(400, "缺少应用", null)
            val keys = mapOf("jisuKey" to "jisu-" + UUID.randomUUID(), "ak" to "ak-" + UUID.randomUUID(), "sk" to "sk-" + UUID.randomUUID())
            listKeys.add(keys.getValue("jisuKey"))
            imageKeys.add(keys.getValue("ak") + ":" + keys.getValue("sk"))
            Reply(200, "成功", keys)
        }
        route("jisu/list") { call ->
            if (call.fields["appkey"] !in listKeys) return@route jisu("appkey错误", null)
            val size = call.fields["pagesize"]?.toIntOrNull() ?: 5
            val page = call.fields["pagenum"]?.toIntOrNull() ?: 1
            jisu("ok", mapOf("list" to teasers.drop((page - 1) * size).take(size)))
        }
        route("jisu/jieqi") { call ->
            if (call.fields["appkey"] !in listKeys) return@route jisu("appkey错误", null)
            val year = call.fields["year"]?.toIntOrNull() ?: LocalDate.now().year
            jisu("ok", mapOf("year" to year, "list" to termsOf(year).map { (id, name, date) ->
                mapOf("jieqiid" to id, "name" to name, "date" to date)
            }))
        }
        route("jisu/jieqidetail") { call ->
            if (call.fields["appkey"] !in listKeys) return@route jisu("appkey错误", null)
            val year = call.fields["year"]?.toIntOrNull() ?: LocalDate.now().year
            val term = termsOf(year).firstOrNull { it.first.toString() == call.fields["jieqiid"] }
                ?: return@route jisu("节气不存在", null)
            jisu("ok", mapOf(
                "jieqiid" to term.first, "name" to term.second, "date" to term.third,
                "content" to solarTerms[term.first - 1].get("content").asString
            ))
        }
        bills.install(this)
        ImageRoutes.install(this)
        server.createContext("/") { exchange -> handle(exchange) }
    }

    /** Adds an endpoint; later parts of the stub add theirs the same way. */
    fun route(path: String, handler: (Call) -> Reply) {
        routes[path] = handler
    }

    /** The phone a token was issued to by a login; null for an unknown or a device token. */
    fun phoneOf(call: Call): String? = call.header("token")?.let { sessions[it] }?.takeIf { it.isNotEmpty() }

    fun smsCodeFor(phone: String): String? = smsCodes[phone]

    fun start(): StubServer {
        server.start()
        return this
    }

    fun stop() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path.trimStart('/')
        calls.add(path)
        val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        val fields = LinkedHashMap<String, String>()
        parseForm(exchange.requestURI.rawQuery, fields)
        val contentType = exchange.requestHeaders.getFirst("Content-Type").orEmpty()
        var json: JsonObject? = null
        if (contentType.startsWith("application/json") && body.isNotBlank()) {
            json = JsonParser.parseString(body).asJsonObject
        } else {
            parseForm(body, fields)
        }
        val handler = routes[path]
        val reply = try {
            handler?.invoke(Call(fields, json, exchange)) ?: Reply(404, "not found: $path", null)
        } catch (e: Exception) {
            Reply(500, e.toString(), null)
        }
        val bytes = gson.toJson(reply.body ?: mapOf("code" to reply.code, "message" to reply.message, "data" to reply.data))
            .toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun parseForm(text: String?, into: MutableMap<String, String>) {
        if (text.isNullOrEmpty()) return
        for (pair in text.split('&')) {
            val at = pair.indexOf('=')
            if (at <= 0) continue
            into[URLDecoder.decode(pair.substring(0, at), "UTF-8")] = URLDecoder.decode(pair.substring(at + 1), "UTF-8")
        }
    }
}

/** Starts the stub server by hand on port -Dstub.port (8080 if none). */
fun main() {
    val server = StubServer(System.getProperty("stub.port", "8080").toInt()).start()
    println("stub server listening on ${server.url}")
}

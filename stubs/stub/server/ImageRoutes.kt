/*
 * Part of the stub server (see StubServer.kt), standing in for the image API: "image/process" checks the
 * issued ak/sk pair, decodes the sent picture and computes the answer from its pixels.
 */
package stub.server

import com.google.gson.Gson
import com.google.gson.JsonObject
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.util.Base64
import javax.imageio.ImageIO
import kotlin.math.abs
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sqrt

object ImageRoutes {
    private val gson = Gson()

    init {
        System.setProperty("java.awt.headless", "true")
    }

    fun install(server: StubServer) {
        server.route("image/process") { call ->
            val json = call.json
            if ("${json.str("ak")}:${json.str("sk")}" !in server.imageKeys) return@route StubServer.Reply(401, "密钥无效", null)
            val image = try {
                ImageIO.read(ByteArrayInputStream(Base64.getDecoder().decode(json.str("image").orEmpty())))
            } catch (e: Exception) {
                null
            } ?: return@route StubServer.Reply(400, "图片无法识别", null)
            val data: Any = when (json?.get("type")?.takeIf { it.isJsonPrimitive }?.asInt) {
                19 -> gson.toJson(scores(image))
                6 -> png(cutOut(image))
                22 -> png(sepia(image))
                else -> return@route StubServer.Reply(400, "不支持的类型", null)
            }
            StubServer.Reply(200, "成功", data)
        }
    }

    private fun JsonObject?.str(name: String): String? = this?.get(name)?.takeIf { it.isJsonPrimitive }?.asString

    private fun pixels(img: BufferedImage): IntArray = img.getRGB(0, 0, img.width, img.height, null, 0, img.width)

    private fun luma(p: Int) = 0.299 * (p shr 16 and 255) + 0.587 * (p shr 8 and 255) + 0.114 * (p and 255)

    private fun round1(v: Double) = (v * 10).roundToInt() / 10.0

    /** Brightness, detail (neighbour differences), contrast (luminance spread) and skin share, each 0..100. */
    private fun scores(img: BufferedImage): Map<String, Double> {
        val w = img.width
        val h = img.height
        val px = pixels(img)
        val y = DoubleArray(px.size) { luma(px[it]) }
        val mean = y.average()
        val sd = sqrt(y.sumOf { (it - mean) * (it - mean) } / y.size)
        var diff = 0.0
        var pairs = 0
        var skin = 0
        for (i in px.indices) {
            val x = i % w
            if (x + 1 < w) { diff += abs(y[i] - y[i + 1]); pairs++ }
            if (i + w < px.size) { diff += abs(y[i] - y[i + w]); pairs++ }
            val r = px[i] shr 16 and 255
            val g = px[i] shr 8 and 255
            val b = px[i] and 255
            // Classic RGB skin rule (daylight)
            if (r > 95 && g > 40 && b > 20 && maxOf(r, g, b) - minOf(r, g, b) > 15 && abs(r - g) > 15 && r > g && r > b) skin++
        }
        return mapOf(
            "score_luma" to round1(mean / 255 * 100),
            "score_detail" to round1(if (pairs == 0) 0.0 else diff / pairs / 255 * 100),
            "score_aesthetics_v2" to round1(min(100.0, sd / 127.5 * 100)),
            "score_face" to round1(skin * 100.0 / (w * h))
        )
    }

    /** Pixels close to the average corner colour become transparent. */
    private fun cutOut(img: BufferedImage): BufferedImage {
        val w = img.width
        val h = img.height
        val corners = listOf(img.getRGB(0, 0), img.getRGB(w - 1, 0), img.getRGB(0, h - 1), img.getRGB(w - 1, h - 1))
        val cr = corners.sumOf { it shr 16 and 255 } / 4
        val cg = corners.sumOf { it shr 8 and 255 } / 4
        val cb = corners.sumOf { it and 255 } / 4
        val px = pixels(img)
        val out = IntArray(px.size) { i ->
            val p = px[i]
            val dr = (p shr 16 and 255) - cr
            val dg = (p shr 8 and 255) - cg
            val db = (p and 255) - cb
            if (dr * dr + dg * dg + db * db <= 60 * 60) 0 else p
        }
        return BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB).apply { setRGB(0, 0, w, h, out, 0, w) }
    }

    /** Classic sepia matrix, alpha kept. */
    private fun sepia(img: BufferedImage): BufferedImage {
        val px = pixels(img)
        val out = IntArray(px.size) { i ->
            val p = px[i]
            val r = p shr 16 and 255
            val g = p shr 8 and 255
            val b = p and 255
            val nr = min(255, (0.393 * r + 0.769 * g + 0.189 * b).toInt())
            val ng = min(255, (0.349 * r + 0.686 * g + 0.168 * b).toInt())
            val nb = min(255, (0.272 * r + 0.534 * g + 0.131 * b).toInt())
            (p and -0x1000000) or (nr shl 16) or (ng shl 8) or nb
        }
        return BufferedImage(img.width, img.height, BufferedImage.TYPE_INT_ARGB).apply { setRGB(0, 0, width, height, out, 0, width) }
    }

    private fun png(img: BufferedImage): String {
        val bytes = ByteArrayOutputStream()
        ImageIO.write(img, "png", bytes)
        return Base64.getEncoder().encodeToString(bytes.toByteArray())
    }
}

package stubs

import com.google.gson.Gson
import com.google.gson.JsonObject
import java.io.File
import java.net.InetAddress
import java.security.KeyStore
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.atomic.AtomicLong
import okhttp3.Headers
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate

/**
 * Stand-in for the game's servers (auth., core., misc. and analytics.studio.example), not the real
 * ones: an HTTPS server on this machine's port 443 that answers the paths the SDK calls from what
 * each request carries, and records every request. stubs/hosts is the setting that points the
 * hosts here; the certificate authority it makes is the JVM's trust store.
 */
object GameServer {
    class Call(val host: String, val method: String, val path: String, val headers: Headers, val body: String) {
        val json: JsonObject get() = Gson().fromJson(body.ifEmpty { "{}" }, JsonObject::class.java)
        override fun toString() = "$method $host$path $body"
    }

    /** Every request, oldest first. */
    val calls = CopyOnWriteArrayList<Call>()

    /** The game's settings that the core host answers with. */
    val game = ConcurrentHashMap<String, Any>()

    /** Path parts whose requests are refused with 403. */
    val refused = CopyOnWriteArraySet<String>()

    private val gson = Gson()
    private val ids = AtomicLong(1000)
    private val accessTokens = ConcurrentHashMap<String, Long>()
    private val refreshTokens = ConcurrentHashMap<String, Long>()
    private val servers = ConcurrentHashMap<Long, Long>()
    private val paymentSessions = ConcurrentHashMap<String, String>()
    private val transactions = ConcurrentHashMap<Long, String>()
    private val packs = CopyOnWriteArrayList(listOf("gems_100"))
    private var server: MockWebServer? = null

    private val translations = mapOf(
        "Account login" to mapOf("ru" to "Вход в аккаунт"),
        "Add funds" to mapOf("ru" to "Пополнить"),
        "Community" to mapOf("ru" to "Сообщество"),
        "Close the game" to mapOf("ru" to "Закрыть игру"),
        "Server selection" to mapOf("ru" to "Выбор сервера"),
        "Support" to mapOf("ru" to "Поддержка"),
        "Yes" to mapOf("ru" to "Да"),
        "No" to mapOf("ru" to "Нет")
    )

    /** Starts the server once per JVM and empties what a test may have changed. */
    @Synchronized
    fun start() {
        reset()
        if (server != null) return
        val authority = HeldCertificate.Builder().certificateAuthority(0).build()
        val certificate = HeldCertificate.Builder()
            .signedBy(authority)
            .addSubjectAlternativeName("*.studio.example")
            .addSubjectAlternativeName("localhost")
            .build()
        val store = KeyStore.getInstance("PKCS12").apply {
            load(null, null)
            setCertificateEntry("studio-example-ca", authority.certificate)
        }
        val file = File.createTempFile("studio-example-ca", ".p12").apply { deleteOnExit() }
        file.outputStream().use { store.store(it, "changeit".toCharArray()) }
        System.setProperty("javax.net.ssl.trustStore", file.path)
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit")
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
        server = MockWebServer().apply {
            useHttps(HandshakeCertificates.Builder().heldCertificate(certificate, authority.certificate).build().sslSocketFactory(), false)
            dispatcher = object : Dispatcher() {
                override fun dispatch(request: RecordedRequest) = answer(request)
            }
            start(InetAddress.getByName("127.0.0.1"), 443)
        }
    }

    private fun reset() {
        calls.clear()
        refused.clear()
        game.clear()
        game.putAll(
            mapOf(
                "id" to 7, "appId" to "sanctuary", "token" to "sanctuary-app", "platform" to "android",
                "backgroundColor" to "#CC203040", "communityUrl" to "https://community.studio.example",
                "communityEnabled" to true, "supportEmail" to "support@studio.example", "supportEnabled" to true,
                "authVisible" to true, "buyVisible" to true, "exitVisible" to true, "serverVisible" to true,
                "languages" to listOf("en", "ru"), "language" to "en",
                "servers" to listOf(mapOf("id" to 1, "name" to "Server 1"), mapOf("id" to 2, "name" to "Server 2"))
            )
        )
    }

    private fun answer(request: RecordedRequest): MockResponse {
        val call = Call(
            (request.getHeader(":authority") ?: request.getHeader("Host") ?: "").substringBefore(':'),
            request.method ?: "", request.path ?: "", request.headers, request.body.readUtf8()
        )
        calls += call
        println("Server <- $call")
        val path = call.path.substringBefore('?')
        val user = request.getHeader("Authorization")?.removePrefix("Bearer ")?.let { accessTokens[it] }
        return when {
            refused.any { call.path.contains(it) } -> json(mapOf("error" to "refused"), 403)
            path.endsWith("/guest") || path.endsWith("/login") -> json(login(ids.incrementAndGet()))
            path.contains("/token/refresh/") ->
                refreshTokens.remove(path.substringAfterLast('/'))?.let { json(login(it)) } ?: json(mapOf("error" to "unknown refresh token"), 401)
            path == "/" || path == "/support/mobile" -> json(emptyMap<String, Any>())
            path == "/translations" -> json(translations)
            user == null -> json(mapOf("error" to "no session"), 401)
            path.endsWith("/select-server") -> {
                servers[user] = call.json["serverId"].asLong
                json(game(user))
            }
            path.endsWith("/switch-lang") -> json(mapOf("lang" to call.json["lang"].asString))
            path.endsWith("/payments/sessions") -> {
                val sku = call.json.getAsJsonObject("options")?.get("externalPackId")?.takeIf { it.isJsonPrimitive }?.asString ?: packs[0]
                if (sku !in packs) packs += sku
                val id = "ps-" + ids.incrementAndGet()
                paymentSessions[id] = sku
                json(mapOf("id" to id, "packId" to packs.indexOf(sku) + 1))
            }
            path.endsWith("/transactions") -> {
                val sku = paymentSessions[path.split('/')[2]] ?: return json(mapOf("error" to "no payment session"), 404)
                val id = ids.incrementAndGet()
                transactions[id] = sku
                json(
                    mapOf(
                        "id" to id, "packId" to call.json["packId"].asInt, "paymentPlatformId" to sku,
                        "price" to mapOf("amount" to 0.99, "currency" to "USD")
                    )
                )
            }
            path.endsWith("/payments/pingback") ->
                if (transactions.containsKey(call.json["pay_tx_id"].asLong)) json(emptyMap<String, Any>())
                else json(mapOf("error" to "no transaction"), 404)
            call.method == "GET" && path.matches(Regex("/platforms/[^/]+/apps/[^/]+")) -> json(game(user))
            else -> json(mapOf("error" to "not found"), 404)
        }
    }

    private fun login(user: Long): Map<String, Any> {
        val access = UUID.randomUUID().toString()
        val refresh = UUID.randomUUID().toString()
        accessTokens[access] = user
        refreshTokens[refresh] = user
        return mapOf(
            "user_id" to user, "access_token" to access, "refresh_token" to refresh, "expires_in" to 3600,
            "username" to "guest$user", "nickname" to "Guest $user"
        )
    }

    private fun game(user: Long) = game + mapOf(
        "session" to mapOf(
            "key" to UUID.randomUUID().toString(), "lifetime" to 3600,
            "gameUserId" to user, "gameServerId" to (servers[user] ?: 1)
        )
    )

    private fun json(body: Any, code: Int = 200) =
        MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(gson.toJson(body))
}

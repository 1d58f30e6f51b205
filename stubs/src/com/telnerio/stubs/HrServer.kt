/*
 * Replacement of the HR server for tests and local runs: a small in-memory server that answers the
 * app's ApiService (base path /api/mobile/) on 127.0.0.1. No persistence: every start begins from
 * the seed data in Seed.kt. Request and response bodies are the app's own model classes, written
 * with the same Gson setup as the app (keys = property names, nulls omitted).
 */
package com.telnerio.stubs

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.Clock
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/** An answer the server refuses with: sent as `{"error": message}` with [code]. */
class HttpError(val code: Int, message: String) : RuntimeException(message)

fun bad(message: String): Nothing = throw HttpError(400, message)
fun notFound(what: String): Nothing = throw HttpError(404, "$what not found")
fun conflict(message: String): Nothing = throw HttpError(409, message)

/** A required text field: blank or missing gives 400. */
fun need(value: String?, field: String): String =
    value?.takeIf { it.isNotBlank() } ?: bad("$field is required")

/** One request as a handler sees it. */
class Call(
    private val exchange: HttpExchange,
    val state: HrState,
    val params: Map<String, String>,
    val user: User?,
    private val text: String,
) {
    val me: User get() = user ?: throw HttpError(401, "Not signed in")
    fun path(name: String): String = params.getValue(name)
    fun query(name: String): String? = queryMap[name]
    fun header(name: String): String? = exchange.requestHeaders.getFirst(name)

    /** X-Client-Time (the moment the user acted offline) or now. */
    val clientTime: String get() = header("X-Client-Time")?.takeIf { it.isNotBlank() }?.take(19) ?: state.nowIso()

    fun <T> body(type: Class<T>): T = try {
        Http.gson.fromJson(text.ifBlank { "{}" }, type) ?: bad("Body required")
    } catch (e: JsonParseException) {
        bad("Malformed JSON")
    }

    inline fun <reified T> body(): T = body(T::class.java)

    /** One top-level text field of the body, for fields a model gains later (e.g. dayType). */
    fun field(name: String): String? = body<JsonObject>().get(name)?.takeIf { it.isJsonPrimitive }?.asString

    private val queryMap: Map<String, String> by lazy {
        exchange.requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            val k = it.substringBefore('=')
            URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
        }
    }
}

typealias Handler = (Call) -> Any?

/** A route: method + path pattern under /api/mobile/ with `{name}` segments. */
class Route(val method: String, pattern: String, val auth: Boolean, val handler: Handler) {
    private val names = Regex("\\{(\\w+)}").findAll(pattern).map { it.groupValues[1] }.toList()
    private val regex = Regex(pattern.replace(Regex("\\{\\w+}"), "([^/]+)"))

    fun match(method: String, path: String): Map<String, String>? {
        if (method != this.method) return null
        val m = regex.matchEntire(path) ?: return null
        return names.zip(m.groupValues.drop(1)).toMap()
    }
}

/** Collects the routes of every area (AuthRoutes, HrRoutes, TicketRoutes, FieldRoutes). */
class Routes {
    val all = mutableListOf<Route>()
    fun get(pattern: String, handler: Handler) { all += Route("GET", pattern, true, handler) }
    fun post(pattern: String, handler: Handler) { all += Route("POST", pattern, true, handler) }
    fun delete(pattern: String, handler: Handler) { all += Route("DELETE", pattern, true, handler) }
    fun open(method: String, pattern: String, handler: Handler) { all += Route(method, pattern, false, handler) }
}

object Http {
    /** Same setup as the app's ApiClient.gson: no naming policy, nulls omitted. */
    val gson: Gson = GsonBuilder().create()
    const val BASE = "/api/mobile/"
}

class HrServer private constructor(private val http: HttpServer, val state: HrState) {
    val port: Int get() = http.address.port

    /** Server address as typed on the app's sign-in screen. */
    val url: String get() = "http://127.0.0.1:$port"

    fun stop() { http.stop(0); (http.executor as? ExecutorService)?.shutdown() }

    /** Makes every issued access token stale (the next call gets 401 and must refresh). */
    fun expireAccessTokens() = state.expireAccessTokens()

    companion object {
        /** Starts on 127.0.0.1:[port] (0 = any free port) with fresh seed data. */
        @JvmStatic
        @JvmOverloads
        fun start(port: Int = 0, clock: Clock = Clock.systemDefaultZone()): HrServer {
            val state = HrState(clock)
            val routes = Routes().apply {
                authRoutes()
                hrRoutes()
                ticketRoutes()
                fieldRoutes()
            }.all
            val http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
            http.executor = Executors.newFixedThreadPool(4) { r -> Thread(r, "hr-stub").apply { isDaemon = true } }
            http.createContext(Http.BASE) { ex -> serve(ex, state, routes) }
            http.start()
            return HrServer(http, state)
        }

        private fun serve(ex: HttpExchange, state: HrState, routes: List<Route>) {
            val (code, json) = try {
                answer(ex, state, routes)
            } catch (e: HttpError) {
                e.code to error(e.message)
            } catch (e: Exception) {
                // A body field the app left out (Gson leaves non-null Kotlin fields null) lands here.
                400 to error("Invalid request: ${e.javaClass.simpleName}")
            }
            val bytes = json.toByteArray()
            ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
            ex.sendResponseHeaders(code, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }

        private fun error(message: String?) = Http.gson.toJson(JsonObject().apply { addProperty("error", message) })

        private fun answer(ex: HttpExchange, state: HrState, routes: List<Route>): Pair<Int, String> {
            val path = ex.requestURI.path.removePrefix(Http.BASE).trimEnd('/')
            val method = ex.requestMethod.uppercase()
            val text = ex.requestBody.use { it.readBytes().toString(Charsets.UTF_8) }
            var params: Map<String, String>? = null
            val route = routes.firstOrNull { r -> r.match(method, path)?.also { params = it } != null }
                ?: throw HttpError(404, "No such endpoint: $method $path")
            // One request at a time: handlers read and change the shared state freely.
            synchronized(state) {
                val user = if (route.auth) state.userForBearer(ex.requestHeaders.getFirst("Authorization")) else null
                val call = Call(ex, state, params!!, user, text)
                // X-Client-Op: a replayed queued write returns the first answer and changes nothing.
                val op = call.header("X-Client-Op")?.takeIf { it.isNotBlank() }
                if (op != null) state.replies["${user?.id}/$op"]?.let { return it }
                val result = route.handler(call)
                val reply = 200 to if (result == null || result == Unit) "{}" else Http.gson.toJson(result)
                if (op != null) state.replies["${user?.id}/$op"] = reply
                return reply
            }
        }
    }
}

/** Starts the server on the port given as the first argument (or -Dstubs.port, default 5071). */
fun main(args: Array<String>) {
    val port = args.firstOrNull()?.toIntOrNull() ?: System.getProperty("stubs.port")?.toIntOrNull() ?: 5071
    val server = HrServer.start(port)
    println("HR server replacement listening on ${server.url} (base path ${Http.BASE}); users: ${server.state.users.joinToString { it.userName }}")
    Runtime.getRuntime().addShutdownHook(Thread { server.stop() })
    // The worker threads are daemons (tests must not hang on them), so the main thread keeps the process up.
    Thread.currentThread().join()
}

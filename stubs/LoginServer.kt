/*
 * Stand-in for the login server that LoginActivity posts to, which can't be had here. A JDK
 * HttpServer on 127.0.0.1 serves POST /public/api/pagos.php?endpoint=login: it checks the JSON
 * body's email and password against an accounts file (email,password,business a line) and answers
 * 200 {"api_token","negocio_nombre"}, 401 on a wrong email or password, or 400 on a body that is
 * not JSON or lacks a field. Built with the tests; no part of the app.
 */
package com.solleto.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer

import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.UUID

import org.json.JSONException
import org.json.JSONObject

class LoginServer(accountsFile: File, port: Int = 0) {

    private val accounts = accountsFile.readLines().filter { it.isNotBlank() }
        .map { it.split(",", limit = 3) }
        .associate { (email, password, business) -> email to Pair(password, business) }

    private val server =
        HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0).apply {
            createContext("/public/api/pagos.php") { handle(it) }
        }

    /** How many requests have reached the login endpoint. */
    @Volatile var requests = 0
        private set

    val url get() = "http://127.0.0.1:${server.address.port}/public/api/pagos.php?endpoint=login"

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)

    private fun handle(exchange: HttpExchange): Unit = exchange.use {
        if (it.requestMethod != "POST" || it.requestURI.query != "endpoint=login") {
            return reply(it, 404, JSONObject().put("error", "Not found"))
        }
        requests++
        val credentials = try {
            val body = JSONObject(it.requestBody.bufferedReader().readText())
            body.getString("email") to body.getString("password")
        } catch (e: JSONException) {
            return reply(it, 400, JSONObject().put("error", "Bad request"))
        }
        val account = accounts[credentials.first]
        if (account == null || account.first != credentials.second) {
            return reply(it, 401, JSONObject().put("error", "Invalid email or password"))
        }
        reply(it, 200, JSONObject().put("api_token", UUID.randomUUID().toString())
            .put("negocio_nombre", account.second))
    }

    private fun reply(exchange: HttpExchange, code: Int, json: JSONObject) {
        val bytes = json.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=UTF-8")
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }
}

/** Starts the stand-in: LoginServer PORT ACCOUNTS_FILE; it runs until stopped. */
fun main(args: Array<String>) {
    val server = LoginServer(File(args[1]), args[0].toInt()).start()
    println("Login stand-in at ${server.url}")
}

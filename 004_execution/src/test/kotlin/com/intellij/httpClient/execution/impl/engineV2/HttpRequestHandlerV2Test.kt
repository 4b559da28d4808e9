/*
 * Sends real requests through the version-two handler to a local JDK HTTP server and checks
 * default and user headers, body lengths and chunking, file and multipart bodies, and cookies
 * across a redirect. The send helper builds the request for the server's bound port and blocks on
 * executeSuspend. The echo helper decodes the reply as ISO-8859-1, so each byte is one character.
 * Protocol naming and the legacy retry wrapper are checked directly, without the server.
 */
package com.intellij.httpClient.execution.impl.engineV2

import com.intellij.httpClient.execution.HttpRequestConfig
import com.intellij.httpClient.execution.RestClientFormBodyPart.*
import com.intellij.httpClient.execution.RestClientRequest
import com.intellij.httpClient.execution.RestClientResponse
import com.intellij.httpClient.execution.common.RunContext
import com.intellij.openapi.diagnostic.Logger
import com.sun.net.httpserver.HttpServer
import io.netty.handler.codec.http.HttpVersion
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import reactor.core.publisher.Flux
import java.io.IOException
import java.net.HttpCookie
import java.net.InetSocketAddress
import java.net.SocketException
import java.nio.file.Files
import java.nio.file.Path
import javax.net.ssl.SSLHandshakeException

/** Against a server on 127.0.0.1 that answers with the request's headers, a blank line and its body. */
class HttpRequestHandlerV2Test {
  /**
   * Port 0 lets the system pick a free port, which is read back later through server.address.
   */
  private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
    createContext("/") { exchange ->
      if (exchange.requestURI.path == "/login") {
        exchange.responseHeaders.add("Set-Cookie", "id=42")
        exchange.responseHeaders.add("Location", "/")
        exchange.sendResponseHeaders(302, -1)
        return@createContext exchange.close()
      }
      val headers = exchange.requestHeaders.entries.joinToString("") { (k, v) -> "${k.lowercase()}: ${v.joinToString()}\n" }
      val bytes = (headers + "\n").toByteArray() + exchange.requestBody.readBytes()
      exchange.sendResponseHeaders(200, bytes.size.toLong())
      exchange.responseBody.use { it.write(bytes) }
    }
    start()
  }

  @AfterEach
  fun stop() = server.stop(0)

  private fun send(method: String, path: String = "/", setUp: RestClientRequest.() -> Unit = {}, onCookies: (List<HttpCookie>) -> Unit = {}) =
    runBlocking {
      val request = RestClientRequest(method, "http://127.0.0.1:${server.address.port}$path").apply(setUp)
      HttpRequestHandlerV2().executeSuspend(request, RunContext(this, onCookies)) as RestClientResponse
    }

  private fun echo(method: String, setUp: RestClientRequest.() -> Unit = {}) = String(send(method, setUp = setUp).body, Charsets.ISO_8859_1)

  @Test
  fun getSendsDefaultHeadersThatUserHeadersReplace() {
    val response = send("GET")
    assertEquals("HTTP/1.1 200 OK", "${response.protocol} ${response.status}")
    val echo = String(response.body)
    assertTrue(echo.contains("user-agent: $fullHttpClientUserAgent\n") && echo.contains("accept: */*\n"), echo)
    assertTrue(echo.contains("accept-encoding: br, deflate, gzip, x-gzip\n") && !echo.contains("content-length"), echo)
    // The mixed-case name still replaces the default Accept header, so header names match
    // regardless of case.
    assertTrue(echo(method = "GET") { headers["aCCept"] = "text/plain" }.contains("accept: text/plain\n"))
  }

  @Test
  fun contentLengthIsCountedInTheRequestCharsetUnlessChunkedIsAsked() {
    // é becomes two bytes when no charset is named, but one byte under ISO-8859-1 on the next
    // request.
    assertTrue(echo("POST") { textToSend = "é" }.contains("content-length: 2\n"))
    val latin = echo("POST") { textToSend = "é"; headers["Content-Type"] = "text/plain; charset=ISO-8859-1" }
    assertTrue(latin.contains("content-length: 1\n") && latin.endsWith("\n\né"), latin)
    // With Transfer-Encoding set to chunked, no content-length is sent and the server still
    // receives the whole body.
    val chunked = echo("POST") { textToSend = "abc"; headers["Transfer-Encoding"] = "chunked" }
    assertTrue(!chunked.contains("content-length") && chunked.endsWith("\n\nabc"), chunked)
  }

  @Test
  fun fileBodyAndMultipartFormArriveWhole(@TempDir dir: Path) {
    val file = Files.writeString(dir.resolve("data.txt"), "line 1\nline 2\n".repeat(1000)).toFile()
    assertTrue(echo("PUT") { files += file }.endsWith("\n\n" + file.readText()))
    val form = echo("POST") {
      formBodyPart += RestClientStringBodyPart("note", "hello", RawContentType("text/plain", null))
      formBodyPart += RestClientFileBodyPart("upload", "data.txt", file, RawContentType("text/plain", null))
    }
    assertTrue(form.contains("name=\"note\"") && form.contains("hello") && form.contains("filename=\"data.txt\""), form)
    assertTrue(form.contains(file.readText()), form)
  }

  @Test
  fun cookiesAreSentBackAndSaved() {
    val saved = mutableListOf<HttpCookie>()
    // The cookie set by the 302 from /login comes back on the followed request to /, and is
    // reported once for saving.
    assertTrue(String(send("GET", "/login", onCookies = { saved += it }).body).contains("cookie: id=42\n"))
    assertEquals(listOf("id=42"), saved.map { it.toString() })
    val notSaved = mutableListOf<HttpCookie>()
    // With isSaveCookies false the cookie is still sent, but onCookies receives nothing.
    val next = send("GET", setUp = { cookies = saved; config = HttpRequestConfig(isSaveCookies = false) }, onCookies = { notSaved += it })
    assertTrue(String(next.body).contains("cookie: id=42\n") && notSaved.isEmpty())
  }

  @Test
  fun http2IsShownAsHttp2() {
    assertEquals("HTTP/2", normalizedProtocolPresentation(HttpVersion.valueOf("HTTP/2.0")))
    assertEquals("HTTP/1.0", normalizedProtocolPresentation(HttpVersion.HTTP_1_0))
  }

  @Test
  fun legacyRetryOnceAfterResetOrHandshakeErrorOnly() {
    // Records the legacy flag of each attempt; the block succeeds only in legacy mode, and only
    // when legacyFails is false.
    fun modes(error: Throwable, legacyFails: Boolean = false): List<Boolean> {
      val modes = mutableListOf<Boolean>()
      val result = runCatching {
        withLegacyRetry(Logger.getInstance(javaClass)) { legacy ->
          modes += legacy
          if (legacy && !legacyFails) Flux.just("ok") else Flux.error(error)
        }.blockFirst()
      }
      // Success is expected exactly when the last attempt was legacy and legacy was not set to
      // fail.
      assertEquals(modes.last() && !legacyFails, result.isSuccess)
      return modes
    }
    // Reset and handshake failures get exactly one legacy retry, even when that retry fails too; a
    // refused connection, or a plain IOException whose message says reset, gets none.
    assertEquals(listOf(false, true), modes(SocketException("Connection reset by peer")))
    assertEquals(listOf(false, true), modes(SSLHandshakeException("Remote host terminated the handshake")))
    assertEquals(listOf(false, true), modes(SocketException("Connection reset"), legacyFails = true))
    assertEquals(listOf(false), modes(SocketException("Connection refused")))
    assertEquals(listOf(false), modes(IOException("reset")))
  }
}

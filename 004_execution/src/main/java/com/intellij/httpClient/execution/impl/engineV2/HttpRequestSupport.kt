package com.intellij.httpClient.execution.impl.engineV2

import com.intellij.httpClient.execution.HttpRequestConfig
import com.intellij.httpClient.execution.RestClientRequest
import com.intellij.httpClient.execution.RestClientResponse
import io.netty.handler.codec.http.HttpHeaderNames
import io.netty.handler.codec.http.HttpHeaders
import kotlinx.coroutines.CoroutineScope
import reactor.core.publisher.Flux
import reactor.netty.http.client.HttpClient
import reactor.util.context.Context
import java.net.CookieManager
import java.net.CookiePolicy
import java.net.HttpCookie
import java.net.URI
import java.net.URL
import java.nio.charset.Charset
import java.util.Base64

internal val fullHttpClientUserAgent: String = "HttpClient/1.0 (Java/${System.getProperty("java.version")})"

internal fun buildFullUrl(request: RestClientRequest): URL = URI(request.url).toURL()

internal fun String.countBytes(charset: Charset): Long = toByteArray(charset).size.toLong()

/** Basic credentials from the URL's user info, unless an Authorization header is given. */
internal fun authToHeaders(request: RestClientRequest, headers: HttpHeaders) {
  val userInfo = URI(request.url).userInfo ?: return
  if (!headers.contains(HttpHeaderNames.AUTHORIZATION)) {
    headers.set(HttpHeaderNames.AUTHORIZATION, "Basic " + Base64.getEncoder().encodeToString(userInfo.toByteArray()))
  }
}

/** The cookies of one run: the saved ones, then those that the server sets on the way. */
internal class HttpClientCookieJar private constructor(private val saved: List<HttpCookie>) {
  private val manager = CookieManager(null, CookiePolicy.ACCEPT_ALL).apply { saved.forEach { cookieStore.add(null, it) } }

  /** Each cookie for [url] as "name=value". */
  fun selectCookiesFor(url: URL): List<String> = manager.get(url.toURI(), emptyMap())["Cookie"].orEmpty()

  fun update(url: String?, headers: HttpHeaders) {
    manager.put(URI(url ?: return), mapOf("Set-Cookie" to headers.getAll(HttpHeaderNames.SET_COOKIE)))
  }

  /** The cookies set or changed since the run started. */
  fun filterUpdatedCookies(): List<HttpCookie> =
    manager.cookieStore.cookies.filter { cookie -> saved.none { it == cookie && it.value == cookie.value } }

  companion object {
    fun fromRequest(request: RestClientRequest): HttpClientCookieJar = HttpClientCookieJar(request.cookies)
  }
}

internal fun List<String>.cookiesToHeader(): String? = if (isEmpty()) null else joinToString("; ")

/** Follows the redirects that [RedirectionChecker] allows, with the jar's cookies and with credentials only for [host]. */
internal fun HttpClient.configureRedirects(host: String, request: RestClientRequest, cookies: HttpClientCookieJar): HttpClient {
  if (!request.config.isFollowRedirects) return this
  return doOnRedirect { response, _ -> cookies.update(response.resourceUrl(), response.responseHeaders()) }
    .followRedirect({ req, res ->
      req.currentContextView().get<RedirectionChecker>(RedirectionChecker.Key).follows(res.status().code(), res.responseHeaders())
    }) { req ->
      val url = URL(req.resourceUrl())
      val headers = req.requestHeaders()
      if (url.host != host) headers.remove(HttpHeaderNames.AUTHORIZATION)
      headers.remove(HttpHeaderNames.COOKIE)
      cookies.selectCookiesFor(url).cookiesToHeader()?.let { headers.set(HttpHeaderNames.COOKIE, it) }
    }
}

/** Sends the request; gives the final response once its body is in, and keeps the cookies it sets. */
internal fun HttpClient.ResponseReceiver<*>.restClientResponse(
  request: RestClientRequest,
  cookies: HttpClientCookieJar,
  scope: CoroutineScope,
  config: HttpRequestConfig,
): Flux<RestClientResponse> {
  val info = RawResponseInfoHolder()
  return responseSingle { response, body ->
    cookies.update(response.resourceUrl(), response.responseHeaders())
    body.asByteArray().defaultIfEmpty(ByteArray(0)).map { info.toResponse(it) }
  }
    .flux()
    .contextWrite(Context.of(RawResponseInfoHolder.Key, info, RedirectionChecker.Key, RedirectionChecker(config)))
}

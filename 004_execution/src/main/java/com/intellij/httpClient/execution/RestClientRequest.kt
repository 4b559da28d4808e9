package com.intellij.httpClient.execution

import com.intellij.httpClient.execution.common.CommonClientResponse
import com.intellij.httpClient.execution.ssl.SslConfiguration
import io.netty.handler.codec.http.HttpHeaders
import io.netty.handler.codec.http.HttpResponseStatus
import java.io.File
import java.net.HttpCookie
import java.net.InetAddress
import java.util.ServiceLoader

/** One request as the host builds it; the body is the text, else the files, else the form parts. */
class RestClientRequest(var httpMethod: String, var url: String) {
  val headers: MutableMap<String, String> = LinkedHashMap()
  var textToSend: String = ""
  val files: MutableList<File> = ArrayList()
  val formBodyPart: MutableList<RestClientFormBodyPart> = ArrayList()
  var config: HttpRequestConfig = HttpRequestConfig()
  /** "HTTP/1.1", "HTTP/2" or null for the default of the scheme. */
  var protocol: String? = null
  var sslConfiguration: SslConfiguration? = null
  /** The cookies saved so far, which the request starts with. */
  var cookies: List<HttpCookie> = emptyList()

  val haveTextToSend: Boolean get() = textToSend.isNotEmpty()
  val haveFileToSend: Boolean get() = files.isNotEmpty()
  val isFileUpload: Boolean get() = formBodyPart.isNotEmpty()
}

class HttpRequestConfig(
  val isSaveCookies: Boolean = true,
  val isFollowRedirects: Boolean = true,
  val socketTimeoutMs: Int? = null,
  val connectionTimeoutMs: Int? = null,
)

/** The final response: [headers] as they came, before any decompression; [body] decompressed. */
class RestClientResponse(
  val protocol: String,
  val status: HttpResponseStatus,
  val headers: HttpHeaders,
  val body: ByteArray,
) : CommonClientResponse

fun interface RestClientResponseListener {
  /** Gets the cookies that the server set or changed during a request. */
  fun onSetCookies(cookies: List<HttpCookie>)
}

/** Resolves host names instead of the default resolver; found with [ServiceLoader]. */
interface HttpClientDnsResolverProvider {
  val dnsResolveFunction: (String) -> List<InetAddress>

  companion object {
    @JvmStatic
    fun getInstance(): HttpClientDnsResolverProvider? = ServiceLoader.load(HttpClientDnsResolverProvider::class.java).firstOrNull()
  }
}

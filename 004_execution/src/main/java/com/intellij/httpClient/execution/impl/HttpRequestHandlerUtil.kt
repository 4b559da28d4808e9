package com.intellij.httpClient.execution.impl

import com.intellij.httpClient.execution.RestClientRequest
import io.netty.handler.codec.http.HttpUtil
import io.netty.util.NetUtil
import java.net.InetAddress

object HttpRequestHandlerHelper {
  /** The charset named in the request's Content-Type, else UTF-8. */
  @JvmStatic
  fun getEncoding(request: RestClientRequest): String =
    request.headers.entries.firstOrNull { it.key.equals("Content-Type", ignoreCase = true) }
      ?.let { HttpUtil.getCharsetAsSequence(it.value) }?.toString() ?: "UTF-8"
}

object HttpRequestHandlerUtil {
  /** "localhost" or a loopback address; names other than "localhost" are not resolved. */
  @JvmStatic
  fun isLocalhost(host: String): Boolean = host.equals("localhost", ignoreCase = true) ||
    NetUtil.createByteArrayFromIpAddressString(host.removeSurrounding("[", "]"))?.let { InetAddress.getByAddress(it).isLoopbackAddress } == true
}

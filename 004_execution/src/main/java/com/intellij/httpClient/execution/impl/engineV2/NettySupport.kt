package com.intellij.httpClient.execution.impl.engineV2

import com.intellij.httpClient.execution.HttpRequestConfig
import com.intellij.httpClient.execution.RestClientResponse
import com.intellij.httpClient.execution.ssl.SslConfigurationTarget
import com.intellij.openapi.diagnostic.logger
import io.netty.channel.ChannelHandlerContext
import io.netty.channel.ChannelInboundHandlerAdapter
import io.netty.handler.codec.http.HttpHeaderNames
import io.netty.handler.codec.http.HttpHeaders
import io.netty.handler.codec.http.HttpResponse
import io.netty.handler.codec.http.HttpResponseStatus
import io.netty.handler.codec.http.HttpVersion
import io.netty.handler.codec.http2.Http2StreamChannel
import io.netty.handler.ssl.util.InsecureTrustManagerFactory
import io.netty.resolver.AddressResolver
import io.netty.resolver.AddressResolverGroup
import io.netty.resolver.InetNameResolver
import io.netty.util.ReferenceCountUtil
import io.netty.util.concurrent.EventExecutor
import io.netty.util.concurrent.Promise
import reactor.netty.http.Http11SslContextSpec
import reactor.netty.http.Http2SslContextSpec
import reactor.netty.http.HttpProtocol
import reactor.netty.http.client.HttpClient
import reactor.netty.tcp.SslProvider.ProtocolSslContextSpec
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.UnknownHostException
import java.util.concurrent.CompletableFuture
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.TrustManagerFactory

/** The request's protocol ("HTTP/2" over TLS, or with prior knowledge over plain text), else HTTP/1.1 and, over TLS, HTTP/2. */
internal class NettyProtocolConfigurator(val isSecure: Boolean, private val protocol: String?) {
  private val http2 = protocol?.startsWith("HTTP/2") ?: isSecure

  val sslContextSpec: ProtocolSslContextSpec
    get() = if (http2) Http2SslContextSpec.forClient() else Http11SslContextSpec.forClient()

  /** Legacy mode takes HTTP/1.1 only. */
  fun configureProtocols(client: HttpClient, forceLegacy: Boolean): HttpClient = client.protocol(
    *when {
      forceLegacy || !http2 -> arrayOf(HttpProtocol.HTTP11)
      protocol != null -> arrayOf(if (isSecure) HttpProtocol.H2 else HttpProtocol.H2C)
      else -> arrayOf(HttpProtocol.H2, HttpProtocol.HTTP11)
    },
  )
}

/** For Netty: the key managers, and trust in any certificate when the server's is not checked (null: the JVM's trust). */
internal class NettySslConfigurationTarget : SslConfigurationTarget<Pair<KeyManagerFactory?, TrustManagerFactory?>> {
  override fun configure(keyManagerFactory: KeyManagerFactory?, verifyHostCertificate: Boolean): Pair<KeyManagerFactory?, TrustManagerFactory?> =
    keyManagerFactory to if (verifyHostCertificate) null else InsecureTrustManagerFactory.INSTANCE
}

/** Resolves host names with the given function, off the event loop. */
internal class CustomizedDnsResolverNettyGroup(private val resolveFunction: (String) -> List<InetAddress>) : AddressResolverGroup<InetSocketAddress>() {
  override fun newResolver(executor: EventExecutor): AddressResolver<InetSocketAddress> = object : InetNameResolver(executor) {
    override fun doResolve(inetHost: String, promise: Promise<InetAddress>) =
      complete(promise) { resolveFunction(inetHost).firstOrNull() ?: throw UnknownHostException(inetHost) }

    override fun doResolveAll(inetHost: String, promise: Promise<List<InetAddress>>) = complete(promise) { resolveFunction(inetHost) }
  }.asAddressResolver()

  private fun <T> complete(promise: Promise<T>, block: () -> T) {
    CompletableFuture.supplyAsync(block).whenComplete { value, error ->
      if (error == null) promise.trySuccess(value) else promise.tryFailure(error.cause ?: error)
    }
  }
}

/** What the response listener saw of the final response before decompression, and the protocol it came by. */
internal class RawResponseInfoHolder {
  companion object Key

  private var protocol: HttpVersion = HttpVersion.HTTP_1_1
  lateinit var status: HttpResponseStatus
  lateinit var headers: HttpHeaders

  fun setProtocol(protocol: HttpVersion) {
    this.protocol = protocol
  }

  fun toResponse(body: ByteArray): RestClientResponse = RestClientResponse(normalizedProtocolPresentation(protocol), status, headers, body)
}

/** Tells which responses are redirects to follow, which are then not the final response. */
internal class RedirectionChecker(private val config: HttpRequestConfig) {
  companion object Key

  fun follows(status: Int, headers: HttpHeaders): Boolean =
    config.isFollowRedirects && status in REDIRECT_CODES && headers.contains(HttpHeaderNames.LOCATION)
}

private val REDIRECT_CODES = setOf(301, 302, 303, 307, 308)

/** Stands before the decompressor and keeps the final response's status, headers and protocol as they came. */
internal class HttpClientResponseListener(
  private val method: String,
  private val redirectionChecker: RedirectionChecker,
  private val rawResponseInfo: RawResponseInfoHolder,
) : ChannelInboundHandlerAdapter() {
  override fun channelRead(ctx: ChannelHandlerContext, msg: Any) {
    if (msg is HttpResponse) {
      logger<HttpClientResponseListener>().debug("$method: ${msg.status()}")
      if (!redirectionChecker.follows(msg.status().code(), msg.headers())) {
        if (ctx.channel() !is Http2StreamChannel) rawResponseInfo.setProtocol(msg.protocolVersion())
        rawResponseInfo.status = msg.status()
        rawResponseInfo.headers = msg.headers().copy()
      }
    }
    ctx.fireChannelRead(msg)
  }
}

/** Last in the pipeline: frees each inbound message that no other handler took. */
internal class HttpClientRequestCleaner : ChannelInboundHandlerAdapter() {
  override fun channelRead(ctx: ChannelHandlerContext, msg: Any) {
    ReferenceCountUtil.release(msg)
  }
}

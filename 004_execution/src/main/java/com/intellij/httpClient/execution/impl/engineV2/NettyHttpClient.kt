/*
 * Builds a reactor-netty HttpClient for a single REST request by chaining extension functions in a
 * fixed order: connection pool, lenient response decoding, protocols, compression, DNS resolver,
 * IDE event loop, proxy, TLS and timeouts. The order matters because the proxy step later replaces
 * the resolver chosen by configureDefaultResolver. Each request then adds a response listener and
 * a request cleaner to the channel pipeline, using values that callers must place in the Reactor
 * context. withLegacyRetry runs a request once and, on a reset or handshake failure, runs it again
 * with forceLegacy true, which createReactorNettyClient passes on to protocol and SSL setup.
 */
package com.intellij.httpClient.execution.impl.engineV2

import com.intellij.httpClient.execution.HttpClientDnsResolverProvider
import com.intellij.httpClient.execution.HttpRequestConfig
import com.intellij.httpClient.execution.RestClientRequest
import com.intellij.httpClient.execution.impl.HttpRequestHandlerUtil
import com.intellij.httpClient.execution.ssl.SslConfiguration
import com.intellij.httpClient.http.request.HttpClientEventLoopHolder
import com.intellij.httpClient.http.request.run.HttpRequestExecutionHelperService
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.logger
import io.netty.channel.ChannelOption
import io.netty.handler.codec.http.HttpVersion
import io.netty.handler.codec.http2.Http2StreamChannel
import io.netty.handler.ssl.SslContextBuilder
import io.netty.handler.ssl.SslProvider
import io.netty.resolver.DefaultAddressResolverGroup
import io.netty.resolver.NoopAddressResolverGroup
import java.io.IOException
import java.net.Authenticator
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.SocketException
import java.net.URL
import java.time.Duration
import javax.net.ssl.SNIHostName
import javax.net.ssl.SSLException
import reactor.core.publisher.Flux
import reactor.netty.NettyPipeline
import reactor.netty.http.client.HttpClient
import reactor.netty.resources.ConnectionProvider
import reactor.netty.transport.ProxyProvider

/**
 * A custom HttpVersion parsed from text; it tags HTTP/2 stream channels and is shown as "HTTP/2"
 * by normalizedProtocolPresentation.
 */
private val HTTP_2 = HttpVersion.valueOf("HTTP/2.0")

/**
 * Handler names are checked before each add, so a pooled connection that is used again does not
 * get a second copy; Netty rejects duplicate handler names.
 */
private const val HTTP_CLIENT_RESPONSE_LISTENER = "IntelliJHttpClientResponseListener"
private const val HTTP_CLIENT_REQUEST_CLEANER = "IntelliJHttpClientRequestCleaner"
// request methods for which the content-length is checked
val METHODS_FOR_CONTENT_LENGTH_CHECK = setOf("GET", "HEAD", "TRACE")

/**
 * Only the first proxy the helper service returns is used. A missing service, an empty list,
 * NO_PROXY or a DIRECT proxy leave the client unchanged.
 */
private fun HttpClient.configureProxy(url: URL): HttpClient {
  val proxyList = HttpRequestExecutionHelperService.getInstance()?.getProxy(url.toURI()) ?: emptyList()
  val proxy = proxyList.firstOrNull() ?: return this
  if (proxy == Proxy.NO_PROXY) return this

  val actualProxyType = when (proxy.type()) {
    Proxy.Type.HTTP -> ProxyProvider.Proxy.HTTP
    Proxy.Type.SOCKS -> ProxyProvider.Proxy.SOCKS5
    Proxy.Type.DIRECT -> return this // unprocessed case
  }

  val address = proxy.address() as InetSocketAddress

  // initProxy is called before any credentials are requested from the Authenticator.
  HttpRequestExecutionHelperService.getInstance()?.initProxy()
  // A SOCKS lookup passes the resolved address and "SOCKS5". An HTTP lookup passes no address, but
  // does pass the URL and the PROXY requestor type. A null result means the proxy is set up
  // without credentials.
  val credentials = if (actualProxyType == ProxyProvider.Proxy.SOCKS5) {
    Authenticator.requestPasswordAuthentication(
      address.hostString,
      address.address, address.port, "SOCKS5", "SOCKS authentication", null,
    )
  }
  else {
    Authenticator.requestPasswordAuthentication(
      address.hostString,
      null, address.port, "http", "Authentication for http proxy", null,
      url, Authenticator.RequestorType.PROXY,
    )
  }

  // The Noop resolver set after this call replaces the resolver chosen earlier, so the target host
  // name is passed to the proxy unresolved.
  return proxy { spec ->
    val builder = spec.type(actualProxyType).address(address)

    credentials?.let { auth ->
      builder.username(auth.userName).password { String(auth.password) }
    }
  }
    .resolver(NoopAddressResolverGroup.INSTANCE) // target host is not resolved locally when a proxy is used
}

/**
 * Plain http clients return unchanged. The three secure branches treat SNI differently: legacy
 * mode sets it only for non-localhost hosts, a custom configuration sets it only for localhost,
 * and the IDE defaults never set it.
 */
private fun HttpClient.configureSsl(protocols: NettyProtocolConfigurator, sslConfiguration: SslConfiguration?, host: String, forceLegacyTls: Boolean): HttpClient {
  if (!protocols.isSecure) return this

  // Force TLS 1.2 for legacy mode (fails-over)
  if (forceLegacyTls) {
    // The legacy context pins TLSv1.2 and uses no IDE certificates or custom key or trust
    // managers.
    return secure { spec ->
      spec.sslContext(
        SslContextBuilder.forClient()
          .protocols("TLSv1.2")
          .build()
      ).apply {
        if (!HttpRequestHandlerUtil.isLocalhost(host)) {
          serverNames(SNIHostName(host))
        }
      }
    }
  }

  // get IDE-configured ssl settings (certificates)
  val sslHelperService = HttpRequestExecutionHelperService.getInstance()
  return when {
    // use custom config
    sslConfiguration != null -> {
      // applyTo yields a nullable key manager and a nullable trust manager; whichever is null
      // keeps the default of the protocol's sslContextSpec.
      val (keyManager, trustManager) = sslConfiguration.applyTo(NettySslConfigurationTarget())

      secure { spec ->
        spec.sslContext(
          protocols.sslContextSpec.configure {
            it.sslProvider(SslProvider.JDK)

            keyManager?.let { km -> it.keyManager(km) }
            trustManager?.let { tm -> it.trustManager(tm) }
          },
        )
          .apply {
            if (HttpRequestHandlerUtil.isLocalhost(host)) {
              // SNI is set explicitly only for local hosts
              serverNames(SNIHostName(host))
            }
          }
      }
    }

    // use defaults
    sslHelperService != null -> {
      // The default configuration is a pair of optional key managers and a trust manager; only the
      // first key manager is used. A null result returns the client without calling secure.
      val result = sslHelperService.defaultSslConfiguration
      if (result != null) {
        secure { spec ->
          spec.sslContext(
            protocols.sslContextSpec.configure {
              it
                .sslProvider(SslProvider.JDK)
                .trustManager(result.second)
              result.first?.firstOrNull()?.let { km -> it.keyManager(km) }
            },
          )
        }
      }
      else
        this
    }
    else -> this
  }
}

/**
 * With a DNS provider, lookups go through its resolve function in a delegating group; otherwise
 * Netty's default resolver is used.
 */
private fun HttpClient.configureDefaultResolver(): HttpClient {
  val dnsResolverProvider = HttpClientDnsResolverProvider.getInstance()

  return if (dnsResolverProvider != null)
    // use customized delegating (async) group
    resolver(CustomizedDnsResolverNettyGroup(dnsResolverProvider.dnsResolveFunction))
  else
    // default netty resolver
    resolver(DefaultAddressResolverGroup.INSTANCE)
}

/**
 * Without the helper service, neither timeout is set. Values from the request override the service
 * defaults: if socketTimeoutMs is 5000, the response timeout is 5 s whatever the service setting.
 */
private fun HttpClient.configureTimeouts(config: HttpRequestConfig): HttpClient {
  val sslHelperService = HttpRequestExecutionHelperService.getInstance() ?: return this
  return responseTimeout(
    Duration.ofMillis(
      config.socketTimeoutMs?.toLong() ?: sslHelperService.socketTimeout.toLong(),
    ),
  )
    .option(
      ChannelOption.CONNECT_TIMEOUT_MILLIS,
      config.connectionTimeoutMs ?: sslHelperService.connectionTimeout,
    )
}

/**
 * Every call builds a new pool that is limited to one connection. disableRetry stops Netty from
 * retrying on its own, so failures reach withLegacyRetry instead.
 */
internal fun createReactorNettyClient(
  request: RestClientRequest,
  url: URL,
  forceLegacy: Boolean = false,
): HttpClient {
  // The connection is treated as secure only when the URL scheme is exactly "https".
  val protocolsConfigurator = NettyProtocolConfigurator(url.protocol == "https", request.protocol)

  return HttpClient
    .create(
      ConnectionProvider
        .builder("IJ HTTP Client")
        .maxConnections(1)
        .build(),
    )
    .disableRetry(true)
    .httpResponseDecoder { decoderSpec ->
      decoderSpec
        .maxHeaderSize(Int.MAX_VALUE) // we do not want to limit or break headers size
        .validateHeaders(false) // do not validate headers
    }
    .let { protocolsConfigurator.configureProtocols(it, forceLegacy) }
    .compress(true)
    .configureDefaultResolver()
    .runOn(ApplicationManager.getApplication().service<HttpClientEventLoopHolder>().eventLoop)
    .configureProxy(url)
    .configureSsl(protocolsConfigurator, request.sslConfiguration, url.host, forceLegacy)
    .configureTimeouts(request.config)
    .doOnResponseError { _, t ->
      logger<HttpRequestHandlerV2>().error(t)
    }
    // attaches the response listener and the request cleaner to the connection pipeline
    .doOnRequest { httpRequest, httpConnection ->
      val rawResponseInfo = httpRequest.currentContextView().get<RawResponseInfoHolder>(RawResponseInfoHolder.Key)
      // ContextView.get throws if either key is absent, so every request must carry both holders
      // in its context.
      val redirectionChecker = httpRequest.currentContextView().get<RedirectionChecker>(RedirectionChecker.Key)
      val method = httpRequest.method()

      // Only HTTP/2 stream channels set the protocol here.
      if (httpConnection.channel() is Http2StreamChannel) {
        rawResponseInfo.setProtocol(HTTP_2)
      }

      // collect response before decompression handler
      if (!httpConnection.channel().pipeline().names().contains(HTTP_CLIENT_RESPONSE_LISTENER)) {
        // Placing the listener before HttpDecompressor lets it see the response before it is
        // decompressed. It is given the method name and the redirection checker.
        httpConnection.channel().pipeline()
          .addBefore(
            NettyPipeline.HttpDecompressor,
            HTTP_CLIENT_RESPONSE_LISTENER,
            HttpClientResponseListener(method.name(), redirectionChecker, rawResponseInfo),
          )
      }
      // request cleaner goes to the end of the pipeline
      if (!httpConnection.channel().pipeline().names().contains(HTTP_CLIENT_REQUEST_CLEANER)) {
        httpConnection.channel().pipeline()
          .addLast(
            HTTP_CLIENT_REQUEST_CLEANER,
            HttpClientRequestCleaner(),
          )
      }
    }
}

/**
 * HTTP/1.1 and other versions keep their own text form, for example "HTTP/1.1".
 */
internal fun normalizedProtocolPresentation(protocol: HttpVersion): String {
  return when (protocol) {
    HTTP_2 -> "HTTP/2"
    else -> protocol.toString()
  }
}

/**
 * Helper function that wraps a request Flux and provides a One-Shot fallback to HTTP 1.1 / TLS 1.2
 * if a "reset by peer" or handshake error occurs.
 */
internal fun <T : Any> withLegacyRetry(
  logger: Logger,
  requestFactory: (forceLegacy: Boolean) -> Flux<T>,
): Flux<T> {

  // onErrorResume covers only the first attempt, so an error from the legacy attempt passes
  // straight through and there is never a third try.
  return requestFactory(false)
    .onErrorResume { error ->
      val isHandshakeOrReset =
        when (error) {
          is SocketException -> error.message?.contains("reset") == true
          is SSLException -> error.message?.contains("handshake", ignoreCase = true) == true
          else -> false
        }

      if (isHandshakeOrReset) {
        // The cast holds because both matched exception types extend IOException.
        logger.warn(
          "Connection failure detected (${(error as IOException).message}). " +
          "Retrying with Legacy Mode (TLS 1.2 / HTTP 1.1).",
        )
        requestFactory(true)
      }
      else {
        Flux.error(error)
      }
    }
}

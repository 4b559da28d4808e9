/*
 * Sends a RestClientRequest with a reactor-netty client and suspends until a RestClientResponse
 * arrives. executeInner first works out the URL, charset, Content-Length and cookie jar. It then
 * builds the client inside withLegacyRetry: user headers come first, then defaults for any that
 * are missing, then auth and cookies. The body is sent in one of four ways: text, a single file, a
 * multipart form, or nothing. The response publisher is awaited inside the request scope, and
 * afterwards any updated cookies can be reported to the listener.
 */
package com.intellij.httpClient.execution.impl.engineV2

import com.intellij.httpClient.execution.RestClientFormBodyPart
import com.intellij.httpClient.execution.RestClientRequest
import com.intellij.httpClient.execution.RestClientResponse
import com.intellij.httpClient.execution.RestClientResponseListener
import com.intellij.httpClient.execution.common.CommonClientResponse
import com.intellij.httpClient.execution.common.RequestHandler
import com.intellij.httpClient.execution.common.RunContext
import com.intellij.httpClient.execution.impl.HttpRequestHandlerHelper
import com.intellij.httpClient.http.request.run.HttpRequestExecutionHelperService
import com.intellij.openapi.diagnostic.thisLogger
import io.netty.buffer.ByteBufAllocator
import io.netty.handler.codec.http.HttpHeaderNames
import io.netty.handler.codec.http.HttpHeaderValues
import io.netty.handler.codec.http.HttpMethod
import io.netty.handler.codec.http.multipart.HttpPostRequestEncoder
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.reactive.awaitFirst
import reactor.core.publisher.Mono
import reactor.netty.ByteBufFlux
import java.nio.charset.Charset
import java.nio.file.Files

open class HttpRequestHandlerV2 : RequestHandler.Suspending<RestClientRequest> {
  override fun prepareExecutionEnvironment(request: RestClientRequest, runContext: RunContext) {
  }

  override suspend fun executeSuspend(request: RestClientRequest, runContext: RunContext): CommonClientResponse {
    return executeInner(request, runContext.requestExecutionScope, runContext.listener)
  }

  internal suspend fun executeInner(request: RestClientRequest,
                                    requestExecutionScope: CoroutineScope,
                                    listener: RestClientResponseListener): RestClientResponse {
    val url = buildFullUrl(request)
    val encoding = HttpRequestHandlerHelper.getEncoding(request)
    val charset = Charset.forName(encoding)

    // The header name is matched ignoring case, but the value must be exactly "chunked"; "Chunked"
    // or "gzip, chunked" do not count.
    val askedForChunkedExplicitly = request.headers.any {
      it.key.equals(HttpHeaderNames.TRANSFER_ENCODING.toString(), ignoreCase = true) && it.value == "chunked"
    }

    // Examples: text "héllo" in UTF-8 gives 6; a single file gives its size on disk; several files
    // give null through singleOrNull; a multipart form gives null, leaving the length to the form
    // encoder; a request with no body gives 0.
    val contentLength = when {
      askedForChunkedExplicitly -> null // it does not make sense to calculate the `Content-Length` if someone explicitly asked for chunked
      request.haveTextToSend -> request.textToSend.countBytes(charset)
      request.haveFileToSend -> request.files.singleOrNull()?.toPath()?.let { Files.size(it) }
      request.isFileUpload -> null
      else -> 0L
    }

    // This one jar supplies the Cookie header, is handed to redirect handling and response
    // building, and is later filtered for updated cookies.
    val cookies = HttpClientCookieJar.fromRequest(request)

    // The lambda receives the legacy-mode flag and passes it to createReactorNettyClient; the URL,
    // charset, length and jar computed above are captured and shared by it.
    val response = withLegacyRetry(thisLogger()) { isLegacyModeEnabled ->
      val client = createReactorNettyClient(request, url, isLegacyModeEnabled)
        .headers { httpHeaders ->
          var hasUserAgent = false
          var hasAcceptEncoding = false
          var hasAccept = false
          for ((key, value) in request.headers) {
            // Because set replaces any earlier value, only the last value survives when the same
            // header name appears more than once.
            httpHeaders.set(key, value)

            if (key.equals("User-Agent", ignoreCase = true)) hasUserAgent = true
            if (key.equals("Accept-Encoding", ignoreCase = true)) hasAcceptEncoding = true
            if (key.equals("Accept", ignoreCase = true)) hasAccept = true
          }

          // A zero length is written only for methods outside METHODS_FOR_CONTENT_LENGTH_CHECK.
          // Since this runs after the user headers, it replaces any Content-Length the user
          // supplied.
          if (contentLength != null && (contentLength != 0L || request.httpMethod !in METHODS_FOR_CONTENT_LENGTH_CHECK)) {
            httpHeaders.set("Content-Length", contentLength.toString())
          }
          // Defaults are added only when the user gave no header of that name, compared ignoring
          // case.
          if (!hasUserAgent) {
            httpHeaders.set("User-Agent", fullHttpClientUserAgent)
          }
          if (!hasAcceptEncoding) {
            httpHeaders.set(
              "Accept-Encoding",
              HttpHeaderValues.BR.toString() +
              ", " +
              HttpHeaderValues.DEFLATE +
              ", " +
              HttpHeaderValues.GZIP +
              ", " +
              HttpHeaderValues.X_GZIP
            )
          }
          if (!hasAccept) {
            httpHeaders.set("Accept", "*/*")
          }

          // Auth and cookies are applied last, so a Cookie header from the jar overrides the
          // user's own; no Cookie header is set when the jar yields null or a blank string.
          authToHeaders(request, httpHeaders)
          cookies.selectCookiesFor(url).cookiesToHeader()?.takeIf { it.isNotBlank() }?.let { header ->
            httpHeaders.set("Cookie", header)
          }
        }
        .configureRedirects(url.host, request, cookies)

      val requestSender = client
        .request(HttpMethod.valueOf(request.httpMethod))
        .uri(url.toString())

      val responseReceiver = when {
        request.haveTextToSend -> {
          // The text is encoded with the same charset that was used for countBytes, so the body
          // matches the Content-Length sent.
          requestSender.send(ByteBufFlux.fromString(Mono.just(request.textToSend), charset, ByteBufAllocator.DEFAULT))
        }
        request.haveFileToSend -> {
          // Like the length calculation, this accepts exactly one file; any other count ends in
          // the exception.
          val file = request.files.singleOrNull()
          if (file != null) {
            requestSender.send(ByteBufFlux.fromPath(file.toPath()))
          } else throw IllegalStateException("Unsupported!")
        }
        request.isFileUpload -> requestSender.sendForm { req, form ->
          if (!askedForChunkedExplicitly) {
            // reactor-netty implicitly sets 'Transfer-Encoding: chunked' option when processing multi-part forms
            req.requestHeaders().remove(HttpHeaderNames.TRANSFER_ENCODING)
          }

          form.multipart(true)
          form.encoding(HttpPostRequestEncoder.EncoderMode.HTML5)

          // Each part with a charset in its content type calls form.charset before the part is
          // added.
          for (formBodyPart in request.formBodyPart) {
            when(formBodyPart) {
              is RestClientFormBodyPart.RestClientFileBodyPart -> {
                formBodyPart.rawContentType.charset?.let {
                  form.charset(it)
                }
                form.file(formBodyPart.fieldName, formBodyPart.fileName, formBodyPart.file, formBodyPart.rawContentType.mimeType)
              }
              is RestClientFormBodyPart.RestClientStringBodyPart -> {
                formBodyPart.rawContentType.charset?.let {
                  form.charset(it)
                }
                form.textFile(formBodyPart.fieldName, formBodyPart.content.byteInputStream(), formBodyPart.rawContentType.mimeType)
              }
            }
          }
        }
        else -> requestSender
      }

      // The same jar is passed on, so cookies from the response (and from redirects) land in the
      // jar read below.
      responseReceiver.restClientResponse(request, cookies, requestExecutionScope, request.config)
    }

    // The publisher is consumed in a coroutine launched in requestExecutionScope; any failure is
    // passed to the deferred, so await rethrows it here.
    val responseDef = CompletableDeferred<RestClientResponse>()
    requestExecutionScope.launch {
      try {
        responseDef.complete(response.awaitFirst())
      }
      catch (e: Throwable) {
        responseDef.completeExceptionally(e)
      }
    }

    val clientResponse = responseDef.await()
    // Only cookies the jar reports as updated are sent. The callback goes through invokeLater when
    // the helper service is available; otherwise it runs directly on the current thread.
    if (request.config.isSaveCookies) {
      { listener.onSetCookies(cookies.filterUpdatedCookies()) }.let {
        HttpRequestExecutionHelperService.getInstance()?.invokeLater(it) ?: it()
      }
    }

    return clientResponse
  }
}

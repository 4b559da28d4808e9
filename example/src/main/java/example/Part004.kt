/*
 * mime-marks sets a mark on a MIME type, then reads it and unmarks it through a second spelling.
 * http-request builds a RestClientRequest from arguments, sends it with HttpRequestHandlerV2, and
 * prints protocol, status, headers and body. protocol calls normalizedProtocolPresentation by
 * reflection for each version name.
 */
package example

import com.intellij.httpClient.execution.HttpClientUserMimeTypeRegistry
import com.intellij.httpClient.execution.HttpClientUserMimeTypeRegistry.MimeTypeMark
import com.intellij.httpClient.execution.RestClientFormBodyPart.*
import com.intellij.httpClient.execution.RestClientRequest
import com.intellij.httpClient.execution.RestClientResponse
import com.intellij.httpClient.execution.common.RunContext
import com.intellij.httpClient.execution.impl.engineV2.HttpRequestHandlerV2
import io.netty.handler.codec.http.HttpVersion
import kotlinx.coroutines.runBlocking
import java.io.File
import java.nio.file.Files

/** Jobs 11-13: MIME type marks, an HTTP request, and how a protocol is shown. */
val executionJobs = mapOf<String, (List<String>) -> Unit>(
  "mime-marks" to { (type, mark, spelling, other) ->
    val registry = HttpClientUserMimeTypeRegistry.getInstance()
    registry.markAs(type, MimeTypeMark.valueOf(mark))
    println("$spelling: ${registry.mimeTypeMark(spelling)}")
    // Unmarking goes through the second spelling, so the next line shows whether that spelling
    // reaches the mark set on type.
    registry.unmarkIf(spelling, MimeTypeMark.valueOf(mark))
    println("$type after unmark: ${registry.mimeTypeMark(type)}")
    println("$other predefined: ${HttpClientUserMimeTypeRegistry.isPredefinedMimeType(other)}")
    println(MimeTypeMark.entries.joinToString { "$it=${it.presentableName}" })
  },
  // METHOD URL, then any of: "Name: value" (header), @path (file body), name=value or name=@path (form part), other text (body)
  "http-request" to { args ->
    val request = RestClientRequest(args[0], args[1])
    for (arg in args.drop(2)) {
      // This is the text before the first '=', or the whole argument when it has none.
      val field = arg.substringBefore('=')
      when {
        // The tests run in order, so anything shaped like name:rest becomes a header even when it
        // was meant as body text. A later body argument replaces an earlier one, and a file part's
        // content type is probed from its path.
        Regex("[\\w-]+:.*").matches(arg) -> request.headers[arg.substringBefore(':')] = arg.substringAfter(':').trim()
        arg.startsWith("@") -> request.files += File(arg.drop(1))
        arg.startsWith("$field=@") -> File(arg.substringAfter('@')).let {
          request.formBodyPart += RestClientFileBodyPart(field, it.name, it, RawContentType(Files.probeContentType(it.toPath()), null))
        }
        '=' in arg -> request.formBodyPart += RestClientStringBodyPart(field, arg.substringAfter('='), RawContentType("text/plain", null))
        else -> request.textToSend = arg
      }
    }
    // runBlocking supplies the scope that RunContext needs. The environment is prepared before the
    // request runs, and the result must be a RestClientResponse.
    val response = runBlocking {
      val handler = HttpRequestHandlerV2()
      val context = RunContext(this) { cookies -> println("cookies to save: $cookies") }
      handler.prepareExecutionEnvironment(request, context)
      handler.executeSuspend(request, context) as RestClientResponse
    }
    println("${response.protocol} ${response.status}")
    response.headers.forEach { (name, value) -> println("$name: $value") }
    println()
    println(String(response.body))
  },
  "protocol" to { versions ->
    val presentation = Class.forName("com.intellij.httpClient.execution.impl.engineV2.NettyHttpClientKt")
      .getDeclaredMethod("normalizedProtocolPresentation", HttpVersion::class.java)
    versions.forEach { println("$it: ${presentation.invoke(null, HttpVersion.valueOf(it))}") }
  },
)

package com.intellij.httpClient.http.request.run

import com.intellij.openapi.application.ApplicationManager
import java.net.Authenticator
import java.net.PasswordAuthentication
import java.net.Proxy
import java.net.ProxySelector
import java.net.URI
import java.security.KeyStore
import java.util.concurrent.Executors
import javax.net.ssl.KeyManager
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory

/** Application service with the machine's proxy, TLS and timeout settings. */
class HttpRequestExecutionHelperService {
  val socketTimeout: Int = 60_000
  val connectionTimeout: Int = 10_000
  private val uiThread = Executors.newSingleThreadExecutor { Thread(it, "http-client-ui").apply { isDaemon = true } }

  /** The proxies the JVM's proxy selector picks (system properties such as http.proxyHost). */
  fun getProxy(uri: URI): List<Proxy> = ProxySelector.getDefault()?.select(uri) ?: emptyList()

  /** Answers proxy password requests from the <scheme>.proxyUser and <scheme>.proxyPassword system properties. */
  fun initProxy() {
    Authenticator.setDefault(object : Authenticator() {
      override fun getPasswordAuthentication(): PasswordAuthentication? {
        val scheme = if (requestingProtocol == "SOCKS5") "socks" else requestingURL?.protocol ?: "http"
        val user = System.getProperty("$scheme.proxyUser") ?: return null
        return PasswordAuthentication(user, System.getProperty("$scheme.proxyPassword", "").toCharArray())
      }
    })
  }

  /** No client keys; the JVM's default trusted certificates. */
  val defaultSslConfiguration: Pair<List<KeyManager>?, TrustManager>?
    get() = null to TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).apply { init(null as KeyStore?) }.trustManagers.first()

  fun invokeLater(runnable: () -> Unit) {
    uiThread.execute(runnable)
  }

  companion object {
    /** Null until the host has started the service. */
    @JvmStatic
    fun getInstance(): HttpRequestExecutionHelperService? =
      ApplicationManager.getApplication().getServiceIfCreated(HttpRequestExecutionHelperService::class.java)
  }
}

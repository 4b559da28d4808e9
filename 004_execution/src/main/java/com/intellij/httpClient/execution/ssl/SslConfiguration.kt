package com.intellij.httpClient.execution.ssl

import java.security.KeyStore
import javax.net.ssl.KeyManagerFactory

/** A request's own TLS settings: a client certificate store, and whether the server's certificate is checked. */
class SslConfiguration(private val keyStore: KeyStore?, private val keyPassword: CharArray?, private val verifyHostCertificate: Boolean) {
  fun <T> applyTo(target: SslConfigurationTarget<T>): T = target.configure(
    keyStore?.let { KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(it, keyPassword) } },
    verifyHostCertificate,
  )
}

/** Turns the settings into what one client library takes. */
interface SslConfigurationTarget<T> {
  fun configure(keyManagerFactory: KeyManagerFactory?, verifyHostCertificate: Boolean): T
}

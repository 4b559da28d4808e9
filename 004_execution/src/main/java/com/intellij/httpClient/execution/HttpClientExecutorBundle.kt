/*
 * Looks up messages by key in one resource bundle, loaded once; a missing key throws
 * MissingResourceException.
 */
package com.intellij.httpClient.execution

import java.util.ResourceBundle

object HttpClientExecutorBundle {
  private val bundle = ResourceBundle.getBundle("messages.HttpClientExecutorBundle")

  @JvmStatic
  fun message(key: String): String = bundle.getString(key)
}

/*
 * Keeps a per-user mapping from MIME type strings to a mark (JSON, XML, TEXT or BINARY) and stores
 * it in http-client.xml under the tools settings category, with roaming disabled. Every lookup,
 * write and removal lowercases the key first, so all letter-case variants of one MIME type share a
 * single entry. The companion object checks a type against MimeTypes.PREDEFINED_MIME_VARIANTS and
 * returns the application service instance.
 */
package com.intellij.httpClient.execution

import com.intellij.openapi.components.BaseState
import com.intellij.openapi.components.RoamingType
import com.intellij.openapi.components.SettingsCategory
import com.intellij.openapi.components.SimplePersistentStateComponent
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.service
import com.intellij.util.xmlb.annotations.XCollection
import org.jetbrains.annotations.Nls

@State(
  name = "HttpClientUserMimeTypeRegistry",
  storages = [Storage(value = "http-client.xml", roamingType = RoamingType.DISABLED)],
  category = SettingsCategory.TOOLS
)
class HttpClientUserMimeTypeRegistry : SimplePersistentStateComponent<HttpClientUserMimeTypeRegistry.MimeTypeMarks>(MimeTypeMarks()) {
  class MimeTypeMarks : BaseState() {
    // keys are stored in lowercase
    @get:XCollection(propertyElementName = "userMarks", style = XCollection.Style.v2)
    val userMarks by map<String, MimeTypeMark>()
  }

  enum class MimeTypeMark(@Nls val presentableName: String) {
    JSON("JSON"),
    XML("XML"),
    TEXT(HttpClientExecutorBundle.message("http.request.mime.type.registry.text.name")),
    BINARY(HttpClientExecutorBundle.message("http.request.mime.type.registry.binary.name")),
    ;
  }

  /* public getters/setters */

  fun mimeTypeMark(mimeType: String): MimeTypeMark? {
    // Returns null when the type was never marked; for example, "Application/X-Foo" finds an entry
    // that markAs saved as "application/x-foo".
    return state.userMarks[mimeType.lowercase()]
  }

  /**
   * @param mimeType any variant of letter case, mimeType will be forcefully transformed to lowercase during mark "save"
   */
  fun markAs(mimeType: String, mark: MimeTypeMark) {
    state.userMarks[mimeType.lowercase()] = mark
  }

  /**
   * make unmark only for specific mimeType/mimeTypeMark pair
   */
  fun unmarkIf(mimeType: String, mark: MimeTypeMark) {
    // The entry is removed only when its stored mark equals the given one, so clearing JSON for a
    // type that is now marked BINARY leaves the BINARY mark in place.
    if (state.userMarks[mimeType.lowercase()] == mark) {
      state.userMarks.remove(mimeType.lowercase())
    }
  }

  companion object {
    @JvmStatic
    fun isPredefinedMimeType(mimeType: String?): Boolean = mimeType?.lowercase() in MimeTypes.PREDEFINED_MIME_VARIANTS

    @JvmStatic
    fun getInstance(): HttpClientUserMimeTypeRegistry = service<HttpClientUserMimeTypeRegistry>()
  }
}

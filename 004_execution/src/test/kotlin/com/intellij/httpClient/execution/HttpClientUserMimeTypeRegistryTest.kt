/*
 * Checks three things about the user MIME type registry. Type names match regardless of case.
 * Unmarking clears an entry only when the given mark equals the stored one. The predefined-type
 * check rejects unknown names and null.
 */
package com.intellij.httpClient.execution

import com.intellij.httpClient.execution.HttpClientUserMimeTypeRegistry.MimeTypeMark
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

class HttpClientUserMimeTypeRegistryTest {
  @Test
  fun marksIgnoreCaseAndUnmarkOnlyTheSameMark() {
    val registry = HttpClientUserMimeTypeRegistry.getInstance()
    registry.markAs("Application/JSON", MimeTypeMark.TEXT)
    assertEquals(MimeTypeMark.TEXT, registry.mimeTypeMark("application/json"))
    // A BINARY unmark leaves the TEXT mark in place, because the marks differ.
    registry.unmarkIf("application/json", MimeTypeMark.BINARY)
    assertEquals(MimeTypeMark.TEXT, registry.mimeTypeMark("application/json"))
    registry.unmarkIf("APPLICATION/json", MimeTypeMark.TEXT)
    assertNull(registry.mimeTypeMark("application/json"))
  }

  @Test
  fun predefinedTypes() {
    assertTrue(HttpClientUserMimeTypeRegistry.isPredefinedMimeType("Application/JSON"))
    assertFalse(HttpClientUserMimeTypeRegistry.isPredefinedMimeType("application/x-unknown"))
    assertFalse(HttpClientUserMimeTypeRegistry.isPredefinedMimeType(null))
  }
}

package com.intellij.httpClient.execution

object MimeTypes {
  /** The lowercase MIME types whose content the client knows how to show without a user mark. */
  @JvmField
  val PREDEFINED_MIME_VARIANTS: Set<String> = setOf(
    "application/json", "application/ld+json", "application/problem+json", "application/x-ndjson",
    "application/xml", "text/xml", "application/xhtml+xml", "application/soap+xml", "application/atom+xml", "application/rss+xml",
    "text/plain", "text/html", "text/css", "text/csv", "text/markdown", "text/javascript", "application/javascript",
    "application/x-www-form-urlencoded", "multipart/form-data", "text/event-stream", "application/graphql",
    "application/octet-stream", "application/pdf", "application/zip", "image/png", "image/jpeg", "image/gif", "image/svg+xml",
  )
}

// Stand-in for the IDE platform's error report Attachment.
package com.intellij.openapi.diagnostic

class Attachment(val path: String, val displayText: String) {
  var isIncluded = false
}

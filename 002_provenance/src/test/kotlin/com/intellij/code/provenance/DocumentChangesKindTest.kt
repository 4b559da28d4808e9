/*
 * Fixes how DocumentChangesKind maps agent ids and names to kinds, which kinds can be clarified,
 * and that the AI and HUMAN sets split every entry between them.
 */
package com.intellij.code.provenance

import com.intellij.code.provenance.DocumentChangesKind.*
import com.intellij.code.provenance.DocumentChangesKind.Companion.AI
import com.intellij.code.provenance.DocumentChangesKind.Companion.HUMAN
import com.intellij.code.provenance.DocumentChangesKind.Companion.canBeClarified
import com.intellij.code.provenance.DocumentChangesKind.Companion.fromAcpAgentId
import com.intellij.code.provenance.DocumentChangesKind.Companion.fromString
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class DocumentChangesKindTest {
  @Test
  fun `agent ids map exactly first, then by the first fragment, then to the generic kind`() {
    assertEquals(AMP_CODE_GENERATION, fromAcpAgentId("amp"))
    // Exact ids match regardless of case, but amp-cli is not amp and falls back to the generic AI
    // kind.
    assertEquals(AMP_CODE_GENERATION, fromAcpAgentId("AMP"))
    assertEquals(AI_CODE_GENERATION, fromAcpAgentId("amp-cli"))
    // claude-codex still maps to Claude and My-Copilot-Agent to Copilot, while an empty id gives
    // the generic kind.
    assertEquals(CLAUDE_CODE_GENERATION, fromAcpAgentId("claude-codex"))
    assertEquals(COPILOT_CODE_GENERATION, fromAcpAgentId("My-Copilot-Agent"))
    assertEquals(AI_CODE_GENERATION, fromAcpAgentId(""))
  }

  @Test
  fun `names match exactly, unknown and null give UNKNOWN`() {
    assertEquals(TYPING, fromString("TYPING"))
    // Name lookup is case-sensitive, so typing is UNKNOWN.
    assertEquals(UNKNOWN, fromString("typing"))
    assertEquals(UNKNOWN, fromString(null))
  }

  @Test
  fun `only UNDO and EXTERNAL can be clarified, AI and HUMAN split all entries`() {
    assertEquals(listOf(UNDO, EXTERNAL), entries.filter { canBeClarified(it.name) })
    assertEquals(false, canBeClarified("undo"))
    assertEquals(entries.toSet(), AI + HUMAN)
    assertEquals(emptySet<DocumentChangesKind>(), AI intersect HUMAN)
    // AI is exactly the code generation kinds, the AI_ kinds and NEXT_EDIT_COMPLETION.
    assertEquals(entries.filter { it.name.endsWith("_CODE_GENERATION") || it.name.startsWith("AI_") || it == NEXT_EDIT_COMPLETION }.toSet(), AI)
  }
}

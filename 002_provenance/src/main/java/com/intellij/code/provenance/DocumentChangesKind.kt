/*
 * Classifies the source of a document edit: each entry carries an AI flag, an optional integer
 * authorship code and a clarifiable flag. The companion builds its lookups from the entries once,
 * so they stay in step with the declaration list. Stored names convert back via fromString.
 * External agent ids map to an entry via fromAcpAgentId, which tries an exact table, then ordered
 * fragments, then a generic AI entry.
 */
package com.intellij.code.provenance

/**
 * Most entries keep the defaults. affectsAuthorship stays null unless an entry sets it, and only
 * UNDO and EXTERNAL set canBeClarified.
 */
enum class DocumentChangesKind(
  val aiGenerated: Boolean = false,
  val affectsAuthorship: Int? = null,
  val canBeClarified: Boolean = false,
) {

  TYPING,

  FORMATTER(affectsAuthorship = 4),

  PASTE,

  COMPLETION,

  REFACTORING,

  TEMPLATE,

  VCS(affectsAuthorship = 5),

  NEW_FILE,

  AI_APPLY_SNIPPET(aiGenerated = true),

  AI_INLINE_COMPLETION(aiGenerated = true),

  NEXT_EDIT_COMPLETION(aiGenerated = true),

  AI_CODE_GENERATION(aiGenerated = true),

  CLAUDE_CODE_GENERATION(aiGenerated = true),

  JUNIE_CODE_GENERATION(aiGenerated = true),

  CODEX_CODE_GENERATION(aiGenerated = true),

  AUGGIE_CODE_GENERATION(aiGenerated = true),

  AUTOHAND_CODE_GENERATION(aiGenerated = true),

  CLINE_CODE_GENERATION(aiGenerated = true),

  CODEBUDDY_CODE_GENERATION(aiGenerated = true),

  CORUST_CODE_GENERATION(aiGenerated = true),

  FACTORY_DROID_CODE_GENERATION(aiGenerated = true),

  GEMINI_CODE_GENERATION(aiGenerated = true),

  COPILOT_CODE_GENERATION(aiGenerated = true),

  GOOSE_CODE_GENERATION(aiGenerated = true),

  KIMI_CODE_GENERATION(aiGenerated = true),

  MINION_CODE_GENERATION(aiGenerated = true),

  MISTRAL_CODE_GENERATION(aiGenerated = true),

  OPENCODE_CODE_GENERATION(aiGenerated = true),

  QODER_CODE_GENERATION(aiGenerated = true),

  QWEN_CODE_GENERATION(aiGenerated = true),

  STAKPAK_CODE_GENERATION(aiGenerated = true),

  CURSOR_CODE_GENERATION(aiGenerated = true),

  OPENHANDS_CODE_GENERATION(aiGenerated = true),

  AIDER_CODE_GENERATION(aiGenerated = true),

  KIRO_CODE_GENERATION(aiGenerated = true),

  KILO_CODE_GENERATION(aiGenerated = true),

  AMP_CODE_GENERATION(aiGenerated = true),

  UNDO(canBeClarified = true),

  EXTERNAL(affectsAuthorship = PARTIAL_AI, canBeClarified = true),

  UNKNOWN(affectsAuthorship = PARTIAL_UNKNOWN),

  NO_AUTHORSHIP(affectsAuthorship = NO_AUTHOR),
  /**
   * The semicolon ends the entry list and is required because a companion object follows.
   */
  ;

  companion object {
    /**
     * AI and HUMAN split the entries on aiGenerated, so every entry lands in exactly one of them.
     * A new entry without aiGenerated goes to HUMAN.
     */
    val AI: Set<DocumentChangesKind> = entries.filter { it.aiGenerated }.toSet()

    val HUMAN: Set<DocumentChangesKind> = entries.filter { !it.aiGenerated }.toSet()

    private val kindByName: Map<String, DocumentChangesKind> =
      entries.associateBy { it.name }

    private val canBeClarifiedKinds: List<DocumentChangesKind> = entries.filter { it.canBeClarified }

    /**
     * Exact ids are checked before any fragment, so an id such as "amp", which has no fragment
     * entry, resolves only here.
     */
    private val kindByAcpAgentId: Map<String, DocumentChangesKind> = mapOf(
      "auggie" to AUGGIE_CODE_GENERATION,
      "autohand" to AUTOHAND_CODE_GENERATION,
      "cline" to CLINE_CODE_GENERATION,
      "codebuddy-code" to CODEBUDDY_CODE_GENERATION,
      "corust-agent" to CORUST_CODE_GENERATION,
      "factory-droid" to FACTORY_DROID_CODE_GENERATION,
      "gemini" to GEMINI_CODE_GENERATION,
      "github-copilot" to COPILOT_CODE_GENERATION,
      "goose" to GOOSE_CODE_GENERATION,
      "kimi" to KIMI_CODE_GENERATION,
      "minion-code" to MINION_CODE_GENERATION,
      "mistral-vibe" to MISTRAL_CODE_GENERATION,
      "opencode" to OPENCODE_CODE_GENERATION,
      "qoder" to QODER_CODE_GENERATION,
      "qwen-code" to QWEN_CODE_GENERATION,
      "stakpak" to STAKPAK_CODE_GENERATION,
      "amp" to AMP_CODE_GENERATION,
    )

    /**
     * Ordered substring patterns used as a fallback when an ACP agent id is not an exact match.
     * Longer/more distinctive fragments are checked first.
     */
    private val kindBySubstring: List<Pair<String, DocumentChangesKind>> = listOf(
      "codebuddy" to CODEBUDDY_CODE_GENERATION,
      "openhands" to OPENHANDS_CODE_GENERATION,
      "opencode" to OPENCODE_CODE_GENERATION,
      "autohand" to AUTOHAND_CODE_GENERATION,
      "copilot" to COPILOT_CODE_GENERATION,
      "factory" to FACTORY_DROID_CODE_GENERATION,
      "stakpak" to STAKPAK_CODE_GENERATION,
      "mistral" to MISTRAL_CODE_GENERATION,
      "cursor" to CURSOR_CODE_GENERATION,
      "minion" to MINION_CODE_GENERATION,
      "gemini" to GEMINI_CODE_GENERATION,
      "corust" to CORUST_CODE_GENERATION,
      "claude" to CLAUDE_CODE_GENERATION,
      "auggi" to AUGGIE_CODE_GENERATION,
      "cline" to CLINE_CODE_GENERATION,
      "goose" to GOOSE_CODE_GENERATION,
      "qoder" to QODER_CODE_GENERATION,
      "aider" to AIDER_CODE_GENERATION,
      "junie" to JUNIE_CODE_GENERATION,
      "codex" to CODEX_CODE_GENERATION,
      "qwen" to QWEN_CODE_GENERATION,
      "kimi" to KIMI_CODE_GENERATION,
      "kiro" to KIRO_CODE_GENERATION,
      "kilo" to KILO_CODE_GENERATION,
    )

    fun fromString(value: String?): DocumentChangesKind {
      // The lookup matches the exact, case-sensitive constant name. A null, misspelled or
      // lowercased value yields UNKNOWN instead of throwing.
      return kindByName[value] ?: UNKNOWN
    }

    fun canBeClarified(kindName: String): Boolean {
      // The test compares names, so only "UNDO" and "EXTERNAL" return true; every other string
      // returns false.
      return canBeClarifiedKinds.any { kindName == it.name }
    }

    /**
     * Maps an ACP agent id to the most specific matching [DocumentChangesKind].
     *
     * First an exact (lowercased) id match is attempted against the known-agent table.
     * Otherwise the agent names are matched as substrings (longest first). Falls back to
     * the generic [AI_CODE_GENERATION] bucket when the id matches no known agent.
     */
    fun fromAcpAgentId(agentId: String): DocumentChangesKind {
      // Lowercasing first lets both tables be written in lowercase; Kotlin's lowercase() does not
      // depend on the default locale.
      val id = agentId.lowercase()
      kindByAcpAgentId[id]?.let { return it }
      // The first matching fragment wins, so list order decides ties: "copilot-claude" hits
      // "copilot" before "claude" and yields COPILOT_CODE_GENERATION. "my-claude-agent" has no
      // exact entry and yields CLAUDE_CODE_GENERATION.
      for ((fragment, kind) in kindBySubstring) {
        if (fragment in id) return kind
      }
      // Any unmatched id, including an empty one, still counts as AI, since AI_CODE_GENERATION is
      // aiGenerated.
      return AI_CODE_GENERATION
    }

  }
}

/**
 * These file-private authorship codes are used by NO_AUTHORSHIP, UNKNOWN and EXTERNAL. Kotlin
 * resolves top-level declarations regardless of order, so they may follow the enum.
 */
private const val NO_AUTHOR: Int = 0

private const val PARTIAL_UNKNOWN: Int = 3

private const val PARTIAL_AI: Int = 2

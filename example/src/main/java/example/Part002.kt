package example

import com.intellij.code.provenance.DocumentChangesKind

/** Job 9: each input as a kind name and as an ACP agent id. */
val provenanceJobs = mapOf<String, (List<String>) -> Unit>(
  "change-kinds" to { inputs ->
    for (input in inputs) {
      val kind = DocumentChangesKind.fromString(input)
      val agentKind = DocumentChangesKind.fromAcpAgentId(input)
      println("$input: fromString=$kind fromAcpAgentId=$agentKind canBeClarified=${DocumentChangesKind.canBeClarified(input)} " +
              "inAI=${kind in DocumentChangesKind.AI} inHUMAN=${kind in DocumentChangesKind.HUMAN}")
    }
  },
)

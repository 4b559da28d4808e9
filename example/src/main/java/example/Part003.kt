package example

import com.intellij.hibernate.console5.Formatter50

/** Job 10: `sql` or `ddl` and a statement, formatted as the Hibernate console does. */
val consoleJobs = mapOf<String, (List<String>) -> Unit>(
  "format-sql" to { (style, statement) ->
    val formatter = Formatter50()
    println("isReady=${formatter.isReady()}")
    println(if (style == "ddl") formatter.formatDDL(statement) else formatter.formatSQL(statement))
  },
)

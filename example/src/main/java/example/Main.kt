// The example: does the IDE host's part for one job at a time. Usage: JOB [INPUT...]
package example

import kotlin.system.exitProcess

val jobs: Map<String, (List<String>) -> Unit> = listOf(
  utilsJobs,
  provenanceJobs,
  consoleJobs,
  velocityJobs,
  gitJobs,
  frontendJobs,
  sharedJobs,
  implJobs,
  executionJobs,
  instrumentationJobs,
  gradleJobs,
  wasmJobs,
).reduce { all, part -> all + part }

fun main(args: Array<String>) {
  val job = jobs[args.firstOrNull()]
  if (job == null) {
    System.err.println("usage: JOB [INPUT...]; jobs: " + jobs.keys.joinToString(", "))
    exitProcess(2)
  }
  job(args.drop(1))
}

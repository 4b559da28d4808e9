// Stand-in for the Kotlin compiler's argument parser.
package org.jetbrains.kotlin.cli.common.arguments

class K2NativeCompilerArguments {
  var noObjcGenerics = false
  var errors: ArgumentParseErrors? = null
}

class ArgumentParseErrors {
  val unknownArgs = mutableListOf<String>()
}

fun parseCommandLineArguments(args: List<String>, result: K2NativeCompilerArguments) {
  val errors = result.errors ?: ArgumentParseErrors().also { result.errors = it }
  // Any other argument, even a real compiler option, goes into unknownArgs.
  for (arg in args) if (arg == "-Xno-objc-generics") result.noObjcGenerics = true else errors.unknownArgs += arg
}

fun validateArgumentsAllErrors(errors: ArgumentParseErrors) = errors.unknownArgs.map { "Invalid argument: $it" }

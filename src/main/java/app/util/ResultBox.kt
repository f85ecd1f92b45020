@file:JvmName("ResultBox")

package app.util

/**
 * Result.box-impl, which javac can't name: the code's Java frames box a suspend call's outcome as
 * kotlin.Result, and WebViewState reads the exception of an unboxed outcome through it.
 */
fun box(outcome: Any?): Any = Result.success(outcome)

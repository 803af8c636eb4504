package app.functional

import app.launcher.BlockFunction

// Ignores its argument and returns the wrapped function's result
class NullaryAdapter(private val function: BlockFunction) : Function1<Any, Any?> {
  /**
   * The argument is never read, so any non-null value works.
   */
  override fun invoke(it: Any): Any? {
    return function.invoke()
  }
}

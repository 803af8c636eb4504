package app.functional

import app.coroutines.CoroutineStarter

open class BlockFactory {
  constructor()

  /**
   * Both constructors do nothing, and the Int argument is ignored.
   */
  constructor(i: Int)

  companion object {
    // Creates a scope that is both the receiver and the completion of the block's coroutine
    @JvmStatic
    fun create(block: Function2<Any?, Any?, Any?>): BlockScope {
      val scope = BlockScope(0)
      scope.step = CoroutineStarter.create(scope, scope, block)
      return scope
    }
  }
}

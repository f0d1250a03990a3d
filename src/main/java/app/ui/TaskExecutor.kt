/*
 * A single lazily built ArchTaskExecutor that forwards disk I/O, main-thread posting and
 * main-thread checks to a replaceable delegate. Creation uses double-checked locking on a volatile
 * field, and the companion executors use whatever delegate is current at call time.
 */
package app.ui

import java.util.concurrent.Executor
import android.arch.core.executor.TaskExecutor as ArchTaskExecutor

class TaskExecutor private constructor() : ArchTaskExecutor() {

  private val defaultDelegate = AppExecutors()
  /**
   * Starts as AppExecutors; assigning another delegate redirects all three operations.
   */
  var delegate: ArchTaskExecutor = defaultDelegate

  override fun executeOnDiskIO(runnable: Runnable) = delegate.executeOnDiskIO(runnable)

  override fun postToMainThread(runnable: Runnable) = delegate.postToMainThread(runnable)

  override fun isMainThread(): Boolean = delegate.isMainThread()

  companion object {

    @Volatile private var sInstance: TaskExecutor? = null

    private val executor: Executor = Executor { command -> instance.delegate.executeOnDiskIO(command) }

    private val mainThreadExecutor: Executor = AppHelper

    val instance: TaskExecutor
      get() {
        sInstance?.let {
          return it
        }
        return synchronized(TaskExecutor::class.java) {
          sInstance ?: TaskExecutor().also {
            sInstance = it
          }
        }
      }
  }
}

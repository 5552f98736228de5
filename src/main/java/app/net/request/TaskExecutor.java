/*
 * Gives the program one shared executor that runs submitted tasks one at a time on a single worker
 * thread. NamedThreadFactory names each thread with the prefix, a dash and a counter starting at
 * 1, so the first thread is prefix-1.
 */
package app.net.request;

import androidx.annotation.NonNull;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class TaskExecutor {

  /**
   * Core and maximum size are both 1 and the queue is unbounded, so tasks wait in order and the
   * 5-second keep-alive never retires the sole worker.
   */
  public static final ThreadPoolExecutor executor =
      new ThreadPoolExecutor(1, 1, 5, TimeUnit.SECONDS, new LinkedBlockingDeque<>(),
          new NamedThreadFactory("BainuAdThreadPoolManager"));

  public static class NamedThreadFactory implements ThreadFactory {
    public final AtomicInteger threadNumber = new AtomicInteger(1);
    public final String namePrefix;

    public NamedThreadFactory(String prefix) {
      this.namePrefix = prefix + "-";
    }

    @Override
    public Thread newThread(@NonNull Runnable r) {
      Thread thread = new Thread(r, namePrefix + threadNumber.getAndIncrement());
      if (thread.isDaemon()) {
        thread.setDaemon(true);
      }
      // Priority is reset to NORM_PRIORITY whatever priority the creating thread passed on.
      if (thread.getPriority() != Thread.NORM_PRIORITY) {
        thread.setPriority(Thread.NORM_PRIORITY);
      }
      return thread;
    }
  }
}
